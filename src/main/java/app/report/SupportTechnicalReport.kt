/*
 * Holds app and device details for a support report and renders them as a text block.
 */
package app.report

data class SupportTechnicalReport(
    val packageName: String,
    val versionCode: String,
    val versionName: String,
    val model: String,
    val brand: String,
    val device: String,
    val sdkInt: String,
    val codeName: String,
    val release: String,
    val carrier: String,
    val langs: List<String>
) {
    /**
     * The text starts with the complement and a colon. Langs prints in List.toString form, e.g.
     * [en, fr], and the output ends with an empty line.
     */
    fun formatReport(complement: String): String {
        return """$complement: 
App Package Name= $packageName
App Version Code= $versionCode
App Version Name= $versionName
Device= $device
Model= $model
Brand= $brand
SDK INT= $sdkInt
Code Name= $codeName
Release= $release
Carrier= $carrier
Langs= $langs

"""
    }
}
