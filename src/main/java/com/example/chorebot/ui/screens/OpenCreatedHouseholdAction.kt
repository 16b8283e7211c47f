/*
 * Bundles a created household with a selection callback into a no-argument action that hands that
 * household on when run.
 */
package com.example.chorebot.ui.screens

import com.example.chorebot.data.local.entity.HouseholdEntity

private class OpenCreatedHouseholdAction(
    private val onHouseholdSelected: (HouseholdEntity) -> Unit,
    private val createdHousehold: HouseholdEntity
) : () -> Unit {
    override fun invoke() {
        onHouseholdSelected(createdHousehold)
    }
}
