/*
 * Country contract: a Single list of countries, the selected country read and set synchronously
 * alongside currency and language, plus Completable deletion, address saving and code lookup.
 */
package app.data.repository

import dto.Country
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

interface CountryRepository {

    fun getCountries(): Single<List<Country>>

    fun getCountry(): String?

    fun setCountry(value: String)

    fun setCurrency(value: String)

    fun setLanguage(value: String)

    fun clearCountry()

    fun deleteCountry(value: String): Completable

    fun saveAddress(address: String, phone: String): Completable

    fun getCountryByCode(code: String): Completable

    fun findCountries(query: String, limit: String): Single<*>
}
