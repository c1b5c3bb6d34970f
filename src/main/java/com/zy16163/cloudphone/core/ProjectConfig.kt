/*
 * Carries the project settings for log upload and project signing; toString leaves out logHubToken
 * and projectSecret, so printing the object does not show them.
 */
package com.zy16163.cloudphone.core

/**
 * fcount 项目配置（由 /sdk/project_config 下发）：日志上报地址、鉴权用户与令牌、项目名与密钥。
 */
class ProjectConfig(
    val logHubApi: String,
    val logHubAuth: String,
    val logHubToken: String,
    val projectName: String,
    val projectSecret: String,
) {
    override fun toString() = "ProjectConfig(logHubApi=$logHubApi, logHubAuth=$logHubAuth, projectName=$projectName)"
}
