/*
 * Models the ways to pay for an order and carries them through JSON and Parcels. Every method
 * extends PaymentMethod and holds an id. KindAdapter is bound to PaymentMethod by @JsonAdapter: it
 * serializes an object by its runtime class, adds a "kind" property naming that class, and reads
 * "kind" back to choose the class to build. DebtPaymentMethod also crosses Parcels, written and
 * read field by field. State holds the account balance and is separate from the methods.
 */
package payment

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.annotations.JsonAdapter
import java.lang.reflect.Type

/** The payment method an order uses. */
typealias PaymentOption = PaymentMethods.PaymentMethod

/** Ways to pay for an order. */
object PaymentMethods {
    /** In JSON a method carries its class as "kind" (DetailedPaymentMethod, DebtPaymentMethod, Card, Titled, Wallet). */
    @JsonAdapter(KindAdapter::class)
    abstract class PaymentMethod(val id: Long)

    /** A method with a title line, an extra line and an icon (card, account). */
    open class DetailedPaymentMethod(
        id: Long,
        val title: String?,
        val additionalTitle: String?,
        @DrawableRes val iconResId: Int
    ) : PaymentMethod(id) {
        /**
         * Joins only the non-null parts with one space: "Card" and "1234" give "Card 1234", and a
         * null extra line gives "Card" alone. An empty string is not null, so it still adds the
         * space.
         */
        fun displayName(): CharSequence = listOfNotNull(title, additionalTitle).joinToString(" ")
        fun cardIconRes(): Int = iconResId
    }

    /** The personal account in debt, which can be topped up. */
    class DebtPaymentMethod(id: Long, title: String?, additionalTitle: String?, iconResId: Int) :
        DetailedPaymentMethod(id, title, additionalTitle, iconResId), Parcelable {
        override fun describeContents() = 0
        /**
         * Writes id, title, extra line and icon in this order. CREATOR reads them back in the same
         * order, so a change to either side must change both.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeLong(id)
            parcel.writeString(title)
            parcel.writeString(additionalTitle)
            parcel.writeInt(iconResId)
        }

        companion object {
            @JvmField val CREATOR = object : Parcelable.Creator<DebtPaymentMethod> {
                override fun createFromParcel(p: Parcel) = DebtPaymentMethod(p.readLong(), p.readString(), p.readString(), p.readInt())
                override fun newArray(size: Int) = arrayOfNulls<DebtPaymentMethod>(size)
            }
        }
    }

    class Card(id: Long, private val label: String, @DrawableRes private val icon: Int) : PaymentMethod(id) {
        fun label(): CharSequence = label
        fun iconRes(): Int = icon
    }

    /** Cash and the like: a title resource plus a name. */
    class Titled(id: Long, @StringRes private val title: Int, private val name: String, @DrawableRes private val icon: Int) :
        PaymentMethod(id) {
        fun titleRes(): Int = title
        fun getName(): String = name
        fun iconRes(): Int = icon
    }

    class Wallet(id: Long, private val title: String, @DrawableRes private val icon: Int) : PaymentMethod(id) {
        fun walletTitle(): CharSequence = title
        fun iconRes(): Int = icon
    }

    /** The personal account balance; below zero means debt. */
    data class State(val amount: Long)

    internal class KindAdapter : JsonSerializer<PaymentMethod>, JsonDeserializer<PaymentMethod> {
        /**
         * These are the classes "kind" may name. A new PaymentMethod subclass left out of this
         * list is still written with its kind, but it is read back as DetailedPaymentMethod.
         */
        private val kinds = listOf(
            DetailedPaymentMethod::class.java, DebtPaymentMethod::class.java, Card::class.java,
            Titled::class.java, Wallet::class.java
        )

        /**
         * Serializing with src.javaClass writes the subclass's own fields. "kind" is the class's
         * simple name, so renaming a class changes the JSON.
         */
        override fun serialize(src: PaymentMethod, type: Type, context: JsonSerializationContext): JsonElement =
            context.serialize(src, src.javaClass).asJsonObject.apply { addProperty("kind", src.javaClass.simpleName) }

        override fun deserialize(json: JsonElement, type: Type, context: JsonDeserializationContext): PaymentMethod {
            val kind = json.asJsonObject.get("kind")?.asString
            // A missing or unknown "kind" falls back to DetailedPaymentMethod, so JSON without the
            // property still yields a method with title, extra line and icon fields.
            return context.deserialize(json, kinds.firstOrNull { it.simpleName == kind } ?: DetailedPaymentMethod::class.java)
        }
    }
}
