package app.transit.data

/** What app.auth's older sources implement; no caller reaches a member of theirs. */
interface GeocodingContract

interface LegacyStoreContract

interface NfcProvider

interface RatingPreferencesContract
