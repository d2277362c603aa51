package com.caltabex.aiartgenerator

import android.app.Application

import com.caltabex.aiartgenerator.billing.BillingClientLifecycle

import app.billing.BillingFlowLauncher
import kotlin.properties.Delegates

class AiArtApplication : Application() {

    companion object {
        /**
         * Reading instance before onCreate has run throws IllegalStateException.
         */
        var instance: AiArtApplication by Delegates.notNull()
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    /**
     * The unlocked read skips locking once the instance exists. The second read inside the lock
     * stops two threads from each creating an instance. An instance made for another Application
     * object (a process that creates the Application more than once) is not reused.
     */
    val billingLifecycle: BillingClientLifecycle get() {
        val lock = BillingClientLifecycle.Companion
        val instance = BillingClientLifecycle.instance
        if (instance != null && instance.application === this) {
            return instance
        }
        synchronized(lock) {
            val instance = BillingClientLifecycle.instance
            if (instance != null && instance.application === this) {
                return instance
            }
            val targetLifecycle = BillingClientLifecycle(this)
            BillingClientLifecycle.instance = targetLifecycle
            return targetLifecycle
        }
    }

    val billingRepository: BillingFlowLauncher get() {
        val lock = BillingFlowLauncher.Companion
        // The lifecycle is resolved first, so the repository is always built around the shared
        // lifecycle instance.
        val billingLifecycle = this.billingLifecycle
        val instance = BillingFlowLauncher.instance
        if (instance != null && instance.billingManager === billingLifecycle) {
            return instance
        }
        synchronized(lock) {
            val instance = BillingFlowLauncher.instance
            if (instance != null && instance.billingManager === billingLifecycle) {
                return instance
            }
            val targetRepository = BillingFlowLauncher(billingLifecycle)
            BillingFlowLauncher.instance = targetRepository
            return targetRepository
        }
    }
}
