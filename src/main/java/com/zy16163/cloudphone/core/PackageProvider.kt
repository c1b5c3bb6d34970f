package com.zy16163.cloudphone.core

interface PackageProvider : PackageFragmentProvider
