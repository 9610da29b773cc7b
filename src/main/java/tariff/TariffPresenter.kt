package tariff

import com.gartebex.ui.main.orderCreation.TariffItem
import java.math.BigDecimal
import java.math.RoundingMode
import model.Tariff

/** Turns the service's priced tariffs into the rows TariffRecycler and TariffDescriptionView show. */
class TariffPresenter(private val currency: String = "₽") {
    fun price(value: BigDecimal): String = "${value.setScale(0, RoundingMode.HALF_UP).toPlainString()} $currency"

    fun items(tariffs: List<Tariff>, selectedId: Long?): MutableList<TariffItem> =
        tariffs.mapTo(ArrayList()) { TariffItem(it.id, it.name, price(it.price), it.description, it.id == selectedId) }
}
