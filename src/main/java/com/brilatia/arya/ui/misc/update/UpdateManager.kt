/*
 * Holds a process-wide, in-memory list of pending app updates, along with the last update status
 * and exception, reached through a lazily created singleton. Lookups match entries by the version
 * id of their digest and treat an empty id as not found. Removal matches by package name and calls
 * InstallCompleteReceivers.sendComplete only when an entry was actually removed.
 */
package com.brilatia.arya.ui.misc.update

import android.content.Context
import com.synetix.components.appmarket.core.model.AppDigest
import com.synetix.components.appmarket.core.model.AppUpdate
import com.brilatia.arya.ui.receiver.InstallCompleteReceivers

class UpdateManager {

    companion object {
        private var sInstance: UpdateManager? = null

        /**
         * Double-checked locking: the outer null check skips the lock once the instance exists,
         * and the inner check stops two threads that both saw null from each creating an instance.
         */
        val instance: UpdateManager get() {
            if (sInstance == null) {
                synchronized(UpdateManager::class.java) {
                    if (sInstance == null) {
                        sInstance =
                            UpdateManager()
                    }
                }
            }
            return sInstance!!
        }
    }


    private val pendingUpdates = arrayListOf<AppUpdate>()

    /**
     * Returns the live list itself, so callers that add to or remove from it change the manager's
     * state directly.
     */
    val updates:ArrayList<AppUpdate> get() {
        return pendingUpdates
    }

    var status: Status? = null

    var exception:Exception? = null


    /**
     * Returns the first entry whose digest carries this version id; entries with a null digest
     * never match, and an empty id returns null without scanning.
     */
    fun findByVersionId(versionId:String):AppUpdate?{
        return if(versionId.isNotEmpty()){
                pendingUpdates.firstOrNull{
                    it.appDigest?.versionId == versionId
                }

        }else{
            null
        }
    }

    fun getUpdateStatus():Status?{
        return status
    }

    fun setUpdateStatus(status:Status?){
        this.status = status
    }



    fun containsDigest(appDigest: AppDigest):Boolean{
        return if(appDigest.versionId.isNotEmpty()){
            findByVersionId(appDigest.versionId)!=null
        }else{
            false
        }
    }

    fun containsVersionId(versionId:String):Boolean{
        return if(versionId.isNotEmpty()){
            findByVersionId(versionId)!=null
        }else{
            false
        }
    }


    enum class Status{
        Ing,Success,Failed,BreakOff
    }


    /**
     * Scans the whole list and keeps the last matching index, so with duplicates only the last
     * match is removed per call. When nothing matches, index stays -1, the range check fails and
     * no completion is sent.
     */
    fun removeByPackageName(mContext:Context,packName:String){
        if(packName.isNotEmpty()){
            var index = -1
            pendingUpdates.forEachIndexed { position,it->
                if(it.appDigest?.packageName==packName){
                    index = position
                }
            }
            if(index in 0..(pendingUpdates.size-1)){
                pendingUpdates.removeAt(index)
                InstallCompleteReceivers.sendComplete(mContext)
            }
        }
    }
}
