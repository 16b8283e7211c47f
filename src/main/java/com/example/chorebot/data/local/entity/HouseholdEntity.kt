package com.example.chorebot.data.local.entity

/** A household as the server returns it. */
data class HouseholdEntity(
    val id: Int,
    val name: String,
    val inviteCode: String
)
