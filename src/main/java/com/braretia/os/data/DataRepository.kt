/*
 * Declares a repository contract whose data arrives as a Flow of string lists.
 */
package com.braretia.os.data

import kotlinx.coroutines.flow.Flow

interface DataRepository {

    fun getData(): Flow<List<String>>

}
