/*
 * Binds a method parameter annotated with CountryCode to a country code that is written into
 * outgoing query parameters. FACTORY matches the annotation and builds one handler per parameter,
 * keeping the annotation's field name. When a request is built, addCountryCode uses the argument
 * if it has text. Otherwise it uses a default resolved once per handler: the configured region
 * code, or else the first non-empty value from a fixed chain of system properties, ending with the
 * device locale's country. The result is upper-cased and stored under the field name and under
 * "countryCode", with "areaHost" set alongside.
 */
package com.heytap.nearx.cloudconfig.area

import android.content.Context
import com.heytap.common.Logger
import com.heytap.nearx.cloudconfig.CloudConfig
import com.heytap.nearx.cloudconfig.DeviceRegion
import com.heytap.nearx.cloudconfig.annotation.CountryCode
import com.heytap.nearx.cloudconfig.anotation.ParameterAnnotationHandler
import com.heytap.nearx.cloudconfig.bean.QueryParams
import com.heytap.nearx.cloudconfig.device.SystemProperties
import com.heytap.nearx.cloudconfig.handler.ParameterHandler
import com.heytap.nearx.cloudconfig.util.hasTypeVariable
import com.heytap.nearx.cloudconfig.util.parameterError
import java.lang.reflect.Method
import java.lang.reflect.Type
import java.util.Locale

internal class CountryAreaHost<T>(
    private val cloudConfig: CloudConfig,
    private val method: Method,
    private val paramIndex: Int,
    private val fieldName: String
) : ParameterHandler<T>() {

    companion object {

        val FACTORY = object : ParameterAnnotationHandler {

            override fun supports(annotation: Annotation): Boolean {
                return annotation is CountryCode
            }

            override fun <T> create(
                cloudConfigCtrl: CloudConfig,
                method: Method,
                parameterIndex: Int,
                type: Type,
                annotations: Array<Annotation>,
                annotation: Annotation
            ): ParameterHandler<T> {
                // Generic or wildcard parameter types are rejected before the annotation is
                // checked, so such a parameter fails even when it carries a valid CountryCode.
                if (hasTypeVariable(type)) {
                    throw parameterError(
                        method, parameterIndex,
                        "Parameter type must not include a type variable or wildcard: %s",
                        type
                    )
                }

                // supports() already limits this factory to CountryCode, so this branch only
                // guards direct calls with another annotation; it also smart-casts annotation so
                // fieldName can be read below.
                if (annotation !is CountryCode) {
                    throw parameterError(
                        method, parameterIndex,
                        "Parameter <areaHost> must not be null or empty",
                        type
                    )
                }
                return CountryAreaHost(cloudConfigCtrl, method, parameterIndex, annotation.fieldName)
            }
        }

        /**
         * Multi-Country App used regionCode in order of priority:
         *
         *  - UserRegionCode
         *  - TrackRegionCode
         *  - SettingRegionCode
         */
        fun resolveCountryCode(context: Context, logger: Logger?): String {
            // Each source sits in its own try block, so an exception from one property read is
            // logged and the chain moves on; the first non-empty value is returned and no later
            // source is read.
            try {
                val userApCountry = SystemProperties.get(
                    "persist.sys.oplus.region", ""
                )
                if (userApCountry.isNotEmpty()) {
                    logger?.i("DynamicAreaHost", "==== getOplusCountryCode【$userApCountry】 from UserRegionCode")
                    return userApCountry
                }
            } catch (e: Exception) {
                logger?.e("DynamicAreaHost", e.message ?: "getUserRegionError", e)
            }

            try {
                val userRegion = SystemProperties.get(
                    DeviceRegion.getUserRegionCode(), ""
                )
                if (!userRegion.isNullOrEmpty()) {
                    logger?.i("DynamicAreaHost", "==== getCountryCode【$userRegion】 from UserRegionCode")
                    return userRegion
                }
            } catch (e: Exception) {
                logger?.e("DynamicAreaHost", e.message ?: "getUserRegionError", e)
            }

            try {
                val trackApCountry = SystemProperties.get(
                    "ro.oplus.pipeline.region", ""
                )
                if (trackApCountry.isNotEmpty()) {
                    logger?.i("DynamicAreaHost", "==== getPICountryCode【$trackApCountry】 from TrackRegionCode")
                    return trackApCountry
                }
            } catch (e: Exception) {
                logger?.e("DynamicAreaHost", e.message ?: "getTrackRegionError", e)
            }

            try {
                val trackRegion = SystemProperties.get(
                    DeviceRegion.getTrackRegionCode(), ""
                )
                if (!trackRegion.isNullOrEmpty()) {
                    logger?.i("DynamicAreaHost", "==== getCountryCode【$trackRegion】 from TrackRegionCode")
                    return trackRegion
                }
            } catch (e: Exception) {
                logger?.e("DynamicAreaHost", e.message ?: "getTrackRegionError", e)
            }

            try {
                val trackCountry = SystemProperties.get(
                    "ro.vendor.oplus.regionmark", ""
                )
                if (!trackCountry.isNullOrEmpty()) {
                    logger?.i("DynamicAreaHost", "==== getCountryCode【$trackCountry】 from TrackRegionCode")
                    return trackCountry
                }
            } catch (e: Exception) {
                logger?.e("DynamicAreaHost", e.message ?: "getTrackRegionError", e)
            }


            try {
                // This is the last source: the country of the app's current locale, e.g. "US" for
                // en_US, which is empty for a language-only locale.
                val settingsCountry = context.resources.configuration.locale.country
                if (!settingsCountry.isNullOrEmpty()) {
                    logger?.i("DynamicAreaHost", "==== getCountryCode【$settingsCountry】 from SettingRegionCode")
                    return settingsCountry
                }
            } catch (e: Exception) {
                logger?.e("DynamicAreaHost", e.message ?: "getSettingRegionError", e)
            }

            // Reached only when every source is empty or throws; addCountryCode then sends an
            // empty code.
            return ""
        }
    }

    /**
     * Resolved on first use and cached for this handler's lifetime, so later changes to the
     * properties or locale are not seen; a non-empty cloudConfig region code skips the whole
     * resolution chain.
     */
    private val defaultCountry: String by lazy {
        with(cloudConfig.getRegionCode()) {
            ifEmpty { CountryAreaHost.resolveCountryCode(cloudConfig.getContext(), cloudConfig.getLogger()) }
        }
    }

    override fun addCountryCode(params: QueryParams, value: T?) {
        // An argument counts only if its toString() is non-empty: null or "" falls back to
        // defaultCountry, while "in" becomes "IN" after upper-casing.
        val countryCode = if (value != null && value.toString().isNotEmpty()) {
            value.toString()
        } else {
            defaultCountry
        }.uppercase(Locale.getDefault())

        // The comparison runs after upper-casing, so both "oc" and "OC" are sent as "CN".
        val code = if ("OC" == countryCode) {
            "CN"
        } else {
            countryCode
        }

        params.queryMap += fieldName to code

        params.put("countryCode", code)
        // "areaHost" receives the config code, not the country code.
        params.put("areaHost", params.configCode)
    }
}
