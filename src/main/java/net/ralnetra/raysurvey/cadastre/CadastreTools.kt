/*
 * Packs a surveyed point into one encrypted record and later exports stored records as an
 * encrypted CSV file. The two methods share a record format: getCadastreModel joins 27 fields with
 * semicolons in the exact order of the header that export writes, and export decrypts each record
 * and swaps the semicolons for commas to get CSV rows.
 */
package net.ralnetra.raysurvey.cadastre

import android.content.Context

import java.io.File
import java.io.PrintWriter
import java.util.Locale

import kotlin.text.Charsets

import net.ralnetra.raysurvey.files.FileUtil
import net.ralnetra.raysurvey.security.AESCryptData
import net.ralnetra.raysurvey.storage.database.models.CadastreModel
import net.ralnetra.raysurvey.storage.database.models.ModelPoint
import net.ralnetra.raysurvey.utils.StringFormatUtils

import timber.log.Timber

object CadastreTools {

    fun getCadastreModel(model: ModelPoint): CadastreModel {
        val name: String = model.name
        // Locale.ENGLISH keeps a dot as the decimal separator, so no number adds a comma that
        // would split a column once export turns semicolons into commas; for example, 12.34567
        // becomes "12.346".
        val easting = String.format(Locale.ENGLISH, "%.3f", model.easting)
        val northing = String.format(Locale.ENGLISH, "%.3f", model.northing)
        val height = String.format(Locale.ENGLISH, "%.3f", model.height)
        // Angles keep eight decimals, while metric values and quality figures keep three.
        val lat = String.format(Locale.ENGLISH, "%.8f", model.lat)
        val lon = String.format(Locale.ENGLISH, "%.8f", model.lon)
        val baseLat = String.format(Locale.ENGLISH, "%.8f", model.baseLat)
        val baseLon = String.format(Locale.ENGLISH, "%.8f", model.baseLon)
        val baseHeight = String.format(Locale.ENGLISH, "%.3f", model.baseHeight)
        val antHeight = String.format(Locale.ENGLISH, "%.3f", model.antHeight)
        val hdop = String.format(Locale.ENGLISH, "%.3f", model.hdop)
        val vdop = String.format(Locale.ENGLISH, "%.3f", model.vdop)
        val pdop = String.format(Locale.ENGLISH, "%.3f", model.pdop)
        val hrms = String.format(Locale.ENGLISH, "%.3f", model.hrms)
        val vrms = String.format(Locale.ENGLISH, "%.3f", model.vrms)
        val pitch = String.format(Locale.ENGLISH, "%.3f", model.pitch)
        val roll = String.format(Locale.ENGLISH, "%.3f", model.roll)
        val head = String.format(Locale.ENGLISH, "%.3f", model.head)
        // The order here must match the export header; model.second fills the TOW column.
        val line = name + ";" + easting + ";" + northing + ";" + height + ";" + lat + ";" +
                lon + ";" + baseLat + ";" + baseLon + ";" + baseHeight + ";" + antHeight + ";" +
                hdop + ";" + vdop + ";" + pdop + ";" + hrms + ";" + vrms + ";" + pitch + ";" +
                roll + ";" + head + ";" + model.numSatUsed + ";" + model.numSatTracked + ";" +
                model.age + ";" + StringFormatUtils.getNavMode(model.navMode) + ";" + model.second + ";" +
                model.casterIP + ";" + model.casterUsername + ";" + model.mountPoint + ";" + model.date

        val data = AESCryptData.encrypt(line)
        return CadastreModel(0, data)

    }


    // Writes the decrypted records as CSV into a temporary file, then stores it encrypted at the export path.
    fun export(context: Context, projectName: String, data: List<CadastreModel>): String? {
        val path: String = FileUtil.CADASTRE_EXPORT_PATH
        var filePath: String? = null
        var tempFile: File? = null
        try {
            // The plaintext CSV is written only into the app cache directory.
            tempFile = File.createTempFile("input", ".extension", context.cacheDir)
            // For project "Farm" the name ends in "cadastre-Farm-ssbr-log.ray", appended directly
            // to the export path.
            filePath = path + "cadastre-" + projectName + "-ssbr-log" + ".ray"
            val encryptedFile = File(filePath)
            // use closes and flushes the writer before encryptFile reads the temp file, so the
            // encrypted copy holds every row.
            PrintWriter(
                tempFile.bufferedWriter(Charsets.UTF_8)
            ).use {writer ->
                writer.println(
                    "name,E,N,height,lat,lon,baseLat,baseLon,baseHeight,antHeight" +
                            ",hdop,vdop,pdop,hrms,vrms,pitch,roll,head,numSatUsed,numSatTracked," +
                            "age,navMode,TOW,casterIP,casterUsername,mountPoint,date"
                )
                for (model in data) {
                    val decrypt = AESCryptData.decrypt(model.data)
                    // Every semicolon becomes a comma, including any inside text fields such as
                    // the name.
                    val modified = decrypt.replace(';', ',')
                    writer.println(modified)

                }
            }
            AESCryptData.encryptFile(tempFile, encryptedFile)
            tempFile.delete()
        } catch (e: Exception) {
            Timber.e(e)
            filePath = null
        } finally {
            // Deleting again here also removes the temp file when writing or encryption threw.
            tempFile?.delete()
        }
        // Null if creating, writing or encrypting the file failed.
        return filePath
    }

}
