package app.lines

/**
 * Configuración base de la aplicación.
 *
 * Contiene las constantes esenciales para la aplicación de líneas.
 */
object AppConfig {
    /**
     * Identificador del paquete de la aplicación.
     */
    private const val applicationId = "com.example.lorlazo.zaragoza"

    /**
     * URL del horario de la operadora.
     */
    private const val urlTrains = "http://horarios.renfe.com/cer/hjcer310.jsp?&nucleo=70&i=s&ho=05&hd=26"

    /**
     * Código del núcleo ferroviario según la operadora.
     */
    val nucleusCode = "70"

    /**
     * Nombre de la operadora ferroviaria.
     */
    private const val operatorName = "Renfe"

    /**
     * Número de soporte técnico.
     */
    private const val supportPhone = "000-000-000"
}
