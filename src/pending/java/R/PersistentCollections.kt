/*
 * Top-level functions that supply a PersistentMap, PersistentList or PersistentSet for the given
 * type parameters.
 */
package R

import S.l_2

fun <K, V> persistentMapOf(): PersistentMap<K, V> = T.d_2.f.a<K, V>()

fun <E> persistentListOf(): PersistentList<E> = l_2.b<E>()

fun <E> persistentSetOf(): PersistentSet<E> = U.b_2.e.a<E>()
