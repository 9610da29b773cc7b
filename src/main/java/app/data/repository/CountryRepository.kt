package app.data.repository

import io.reactivex.rxjava3.core.b_2
import io.reactivex.rxjava3.core.x_2
import dto.Country

interface CountryRepository {

    fun getCountries(): x_2<List<Country>>

    /**
     * May return null, while setCountry requires a non-null value.
     */
    fun getCountry(): String?

    fun setCountry(value: String)

    fun setCurrency(value: String)

    fun setLanguage(value: String)

    fun clearCountry()

    fun deleteCountry(value: String): b_2

    fun saveAddress(address: String, phone: String): b_2

    fun getCountryByCode(code: String): b_2

    /**
     * The limit is a String, not a number.
     */
    fun findCountries(query: String, limit: String): x_2<*>
}
