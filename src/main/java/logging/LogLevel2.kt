/*
 * Severity levels whose declaration order Logger uses for its threshold comparisons.
 */
package logging

enum class LogLevel2 {
    DEBUG, INFO, WARNING, ERROR, NONE
}
