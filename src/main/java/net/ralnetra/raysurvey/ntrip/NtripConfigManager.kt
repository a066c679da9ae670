/*
 * Stores NTRIP connection profiles in one private SharedPreferences file. Each profile is a string
 * set kept under its profile name, with entries such as "port:2101". storeConfig writes these sets
 * through createDataSet, and restoreConfig and getLastProfile read them back through createConfig,
 * which drops any set that fails isValid. A separate LAST_PROFILE string in the same file names
 * the most recently chosen profile.
 */
package net.ralnetra.raysurvey.ntrip

import android.content.Context
import timber.log.Timber

class NtripConfigManager(
    var ip: String?,
    var port: Int,
    var gGA: Int,
    var user: String?,
    var pass: String?,
    var mountPoint: String?,
    var profileName: String
) {

    /**
     * Its simple name is also the SharedPreferences file name, and its constants are the prefixes
     * before the colon in each stored entry.
     */
    private interface NtripConfig {
        companion object {
            const val gga = "gga"
            const val ip = "ip"
            const val mountPoint = "mountPoint"
            const val pass = "pass"
            const val port = "port"
            const val user = "user"
        }
    }

    /**
     * Only fields still at createConfig's null or -1 starting values fail this check; empty
     * strings pass, so a blank profile from storeNewConfig reads back as valid.
     */
    private fun isValid(): Boolean {
        return ((this.ip != null
                && this.user != null)
                && this.pass != null
                && this.port > 0)
                && this.gGA >= 0
                && this.mountPoint != null
    }

    companion object {

        private const val LAST_PROFILE = "LAST_PROFILE"

        /**
         * Writes a blank profile with port 2101 and GGA 0, replacing any profile already stored
         * under that name.
         */
        fun storeNewConfig(profileName: String, context: Context) {
            storeConfig(
                context,
                NtripConfigManager(
                    ip = "",
                    port = 2101,
                    gGA = 0,
                    user = "",
                    pass = "",
                    mountPoint = "",
                    profileName = profileName
                )
            )
        }

        /**
         * If LAST_PROFILE names a removed profile, getLastProfile afterwards returns null because
         * that profile's set is gone.
         */
        fun deleteProfiles(list: ArrayList<String>, context: Context) {
            val sharedPreferences = context.getSharedPreferences(NtripConfig::class.java.simpleName, Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            for (s in list) {
                editor.remove(s)
            }
            editor.apply()
        }

        fun setLastProfile(context: Context, profileName: String?) {
            context.getSharedPreferences(NtripConfig::class.java.simpleName, Context.MODE_PRIVATE)
                .edit()
                .putString(LAST_PROFILE, profileName)
                .apply()
        }

        /**
         * With no LAST_PROFILE entry the key is "", so the result is null unless a set is stored
         * under "". Nothing is caught here, so a number that fails to parse throws to the caller.
         */
        fun getLastProfile(context: Context): NtripConfigManager? {
            val sharedPreferences = context.getSharedPreferences(NtripConfig::class.java.simpleName, Context.MODE_PRIVATE)
            val lastPNRValueKey = sharedPreferences.getString(LAST_PROFILE, "")
            val dataSet = sharedPreferences.getStringSet(lastPNRValueKey, null)
            return if (dataSet == null || lastPNRValueKey == null)  null
            else createConfig(lastPNRValueKey, dataSet)
        }

        /**
         * A set that throws while parsing is logged and skipped. If no usable profile is found, a
         * "default" profile is stored and returned, so the list is never empty.
         */
        fun restoreConfig(context: Context): ArrayList<NtripConfigManager> {
            val sharedPreferences = context.getSharedPreferences(NtripConfig::class.java.simpleName, Context.MODE_PRIVATE)
            val all = sharedPreferences.all
            val list = arrayListOf<NtripConfigManager>()

            for ((key, value) in all) {
                if (value is Set<*>) {
                    try {
                        val createConfig = createConfig(key, value as Set<String>)
                        if (createConfig != null) {
                            list.add(createConfig)
                        } else {
                            Timber.w("could not create ntrip config from set, key:%s", key)
                        }
                    } catch (e: Exception) {
                        Timber.e(e)
                    }
                } else if (key != LAST_PROFILE) {
                    Timber.d("ignore key value of ntrip config, key:%s", key)
                }
            }

            if (list.size == 0) {
                val config = NtripConfigManager(
                    ip = "",
                    port = 2101,
                    gGA = 0,
                    user = "",
                    pass = "",
                    mountPoint = "",
                    profileName = "default"
                )
                list.add(config)
                storeConfig(context, config)
            }

            return list
        }

        /**
         * Each field starts at an invalid value, so any entry missing from the set leaves the
         * config failing isValid.
         */
        private fun createConfig(key: String, ds: Set<String>): NtripConfigManager? {
            val config =
                NtripConfigManager(
                    ip = null,
                    port = -1,
                    gGA = -1,
                    user = null,
                    pass = null,
                    mountPoint = null,
                    profileName = key
                )
            // Each entry is matched by the prefix it starts with, so set order does not matter;
            // entries with no known prefix are ignored.
            for (item in ds) {
                when  {
                    item.indexOf("gga") == 0 -> {
                        // Numeric values go through toInt, so an entry such as "port:abc" throws
                        // NumberFormatException.
                        config.gGA = (item.replace("gga:", "").toInt())
                    }
                    item.indexOf("port") == 0 -> {
                        config.port = (item.replace("port:", "").toInt())
                    }
                    item.indexOf("ip") == 0 -> {
                        // Adding a Regex to a string gives its pattern text, so this strips the
                        // literal first "ip:" and keeps any later colons: "ip:a:b" gives "a:b".
                        config.ip = item.replaceFirst("ip" + Regex(":"), "")
                    }
                    item.indexOf("user") == 0 -> {
                        config.user = item.replaceFirst("user" + Regex(":"), "")
                    }
                    item.indexOf("pass") == 0 -> {
                        config.pass = item.replaceFirst("pass" + Regex(":"), "")
                    }
                    item.indexOf("mountPoint") == 0 -> {
                        config.mountPoint = item.replaceFirst("mountPoint" + Regex(":"), "")
                    }
                }
            }

            return if (config.isValid()) config else null
        }

        /**
         * commit writes synchronously and reports failure, unlike the apply calls elsewhere here.
         * Storing again under the same profile name overwrites the earlier set.
         */
        fun storeConfig(context: Context, config: NtripConfigManager) {
            val prefs = context.getSharedPreferences(NtripConfig::class.java.simpleName, Context.MODE_PRIVATE)
            val dataSet = createDataSet(config)
            if (!prefs.edit().putStringSet(config.profileName, dataSet).commit()) {
                Timber.e("Could not write the new values to persistent storage")
            }
        }

        /**
         * The six prefixes differ, so the set always holds six entries, and createConfig can read
         * them back in any order.
         */
        private fun createDataSet(config: NtripConfigManager): Set<String> {
            val ds = HashSet<String>()
            ds.add(NtripConfig.ip + ":" + config.ip)
            ds.add(NtripConfig.user + ":" + config.user)
            ds.add(NtripConfig.port + ":" + config.port)
            ds.add(NtripConfig.gga + ":" + config.gGA)
            ds.add(NtripConfig.pass + ":" + config.pass)
            ds.add(NtripConfig.mountPoint + ":" + config.mountPoint)

            return ds
        }

    }
}
