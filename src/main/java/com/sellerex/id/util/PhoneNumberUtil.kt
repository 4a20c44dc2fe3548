/*
 * Wraps libphonenumber for phone entry: parsing, validation, region lookup and display formatting.
 * The allowed regions are those the library supports that also appear in the remotely configured
 * SMS region list. hasSupportedRegionCode and currentRegion check numbers and the device region
 * against that list.
 */
package com.sellerex.id.util

import android.content.Context
import android.telephony.TelephonyManager

import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.Phonenumber
import com.google.i18n.phonenumbers.PhoneNumberUtil as LibPhoneNumberUtil
import com.sellerex.id.SupercellId

import java.util.Locale

internal object PhoneNumberUtil {
    fun getRegions(): List<String> {
        // Without the configured list, this returns an empty list, so hasSupportedRegionCode is
        // always false and currentRegion always null.
        return SupercellId.remoteConfiguration.getListOfStrings(RemoteConfiguration.SMS_REGIONS)?.let { supportedRegionCodes ->
            val phoneUtil = LibPhoneNumberUtil.getInstance()
            phoneUtil.supportedRegions.intersect(supportedRegionCodes).toList()
        } ?: emptyList()
    }

    fun parsePhoneNumber(phoneNumber: String, regionCode: String): Phonenumber.PhoneNumber? {
        return try {
            val phoneUtil = LibPhoneNumberUtil.getInstance()
            // Unparsable input gives null instead of throwing, and the raw input is kept on the
            // result.
            phoneUtil.parseAndKeepRawInput(phoneNumber, regionCode)
        } catch (e: NumberParseException) {
            null
        }
    }

    fun isValidNumber(number: Phonenumber.PhoneNumber?): Boolean {
        return number?.let { num ->
            val phoneUtil = LibPhoneNumberUtil.getInstance()
            phoneUtil.isValidNumber(num)
        } ?: false
    }

    fun hasSupportedRegionCode(number: Phonenumber.PhoneNumber?): Boolean {
        return getRegionCode(number)?.let { regionCode ->
            getRegions().contains(regionCode)
        } ?: false
    }

    fun shouldSendToBackendWhenNotValid(number: Phonenumber.PhoneNumber): Boolean {
        val phoneUtil = LibPhoneNumberUtil.getInstance()
        // Counts the national digits without the country code: "1234" passes, "123" does not.
        return phoneUtil.getNationalSignificantNumber(number).length > 3
    }

    fun getRegionCode(number: Phonenumber.PhoneNumber?): String? {
        return number?.let {
            val phoneUtil = LibPhoneNumberUtil.getInstance()
            phoneUtil.getRegionCodeForNumber(it)
        }
    }

    fun formatPhoneNumberWithoutCountryCode(number: Phonenumber.PhoneNumber?): String {
        if (number == null) {
            return ""
        }
        val phoneUtil = LibPhoneNumberUtil.getInstance()
        val formatted = phoneUtil.format(number, LibPhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
        // Strips the "+<code> " prefix from the international form: with country code 44, "+44 20
        // …" becomes "20 …".
        return formatted.removePrefix("+${number.countryCode} ")
    }

    fun formatPhoneNumber(number: String): String {
        return try {
            val phoneUtil = LibPhoneNumberUtil.getInstance()
            // "ZZ" is libphonenumber's unknown region, so only input with a leading "+" parses.
            // The result is wrapped in Unicode left-to-right embedding marks so it reads left to
            // right inside right-to-left text. If parsing fails, the input is returned unchanged.
            val parsedNumber = phoneUtil.parse(number, "ZZ")
            "\u202A${phoneUtil.format(parsedNumber, LibPhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)}\u202C"
        } catch (e: NumberParseException) {
            number
        }
    }

    fun formatEAN(number: Phonenumber.PhoneNumber): String {
        val phoneUtil = LibPhoneNumberUtil.getInstance()
        return phoneUtil.format(number, LibPhoneNumberUtil.PhoneNumberFormat.E164)
    }

    fun currentRegion(context: Context?): String? {
        // An empty SIM country falls back to the locale country. A missing telephony service or a
        // null SIM country gives null with no fallback. Either way, the result is kept only if it
        // is an allowed region.
        return (context?.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.simCountryIso?.toUpperCase(Locale.ENGLISH)?.let { simCountryIso ->
            if (simCountryIso.isNotEmpty()) {
                getRegions().firstOrNull { it == simCountryIso }
            } else {
                Locale.getDefault().country.let { defaultCountry ->
                    getRegions().firstOrNull { it == defaultCountry }
                }
            }
        }
    }
}
