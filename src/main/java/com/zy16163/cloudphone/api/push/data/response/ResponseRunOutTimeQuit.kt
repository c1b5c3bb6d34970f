package com.zy16163.cloudphone.api.push.data.response

/**
 * 时间用完，退出游戏的推送消息
 */
class ResponseRunOutTimeQuit : Response()
