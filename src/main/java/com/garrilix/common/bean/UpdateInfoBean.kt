package com.garrilix.common.bean

/** A newer version: its code and name, what it brings and its download page. */
class UpdateInfoBean(val version: Int = 0, val versionName: String? = null, val content: String? = null, val url: String? = null)
