package com.gartebex.ui.main.orderCreation

/** One tariff row of the order screen: the service's tariff with its formatted price for the route. */
data class TariffItem(
    val id: Long,
    val name: String,
    val price: String,
    val description: String,
    val selected: Boolean
)
