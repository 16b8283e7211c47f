/*
 * States of one request: Idle before any, Loading in flight, then Success with a household or
 * Error with a message.
 */
package com.example.chorebot.ui.viewmodel

import com.example.chorebot.data.local.entity.HouseholdEntity

sealed interface OnboardingUiState {
    data object Idle : OnboardingUiState
    data object Loading : OnboardingUiState
    data class Success(val household: HouseholdEntity) : OnboardingUiState
    data class Error(val message: String) : OnboardingUiState
}
