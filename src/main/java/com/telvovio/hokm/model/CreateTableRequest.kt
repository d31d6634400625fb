package com.telvovio.hokm.model

import kotlinx.serialization.Serializable

/** Request to create a new table. */
@Serializable
data class CreateTableRequest(
    val name: String,
    val isListed: Boolean = true,
    val passcode: String? = null,
    val config: TableConfig = TableConfig()
)
