package com.obdevel.mao.data.model

// ---- 数据类 ----

data class ResolveResult(
    val status: String,
    val newUrl: String? = null,
    val newCode: String? = null,
    val taskId: String? = null
)
