/*
 * Gives subclasses an Rx disposable container and an array of coroutine jobs, which are cleared
 * and cancelled in onDestroy before the base teardown runs.
 */
package com.torlerio.whycallkotlin.activity

import android.support.v7.app.AppCompatActivity
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.experimental.Job

/**
* base activity for all activity
*/
open class BaseActivity : AppCompatActivity() {

    /**
     * Built lazily, so if a subclass never used it, the clear() call in onDestroy creates an empty
     * one.
     */
    protected val disposables by lazy {
        CompositeDisposable()
    }


    protected var jobs:Array<Job> = emptyArray()

    override fun onDestroy() {
        disposables.clear()

        for(job in jobs) {
            job.cancel()
        }

        super.onDestroy()
    }

}
