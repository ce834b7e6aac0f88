package com.qualelia.footballsession.view

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context

import b.e.a.Cache
import b.e.a.Dispatcher
import b.e.a.LruCache
import b.e.a.OkHttp3Downloader
import b.e.a.Picasso
import b.e.a.PicassoExecutorService
import b.e.a.Stats

class App : Application() {
    companion object {

        /**
         * Holds the in-memory LruCache shared with the Picasso instance below, so other code can
         * reach the same image cache.
         */
        lateinit var picasso : Cache


        /**
         * Holds the application context, not an activity, and is replaced with a localized context
         * when the language changes.
         */
        @SuppressLint("StaticFieldLeak")
        var appContext: Context? = null
    }

    override fun onCreate() {

        super.onCreate()
        // Set first so the static context is available before any other startup work reads it.
        appContext = applicationContext
        val memoryCache = LruCache(this)
        picasso = memoryCache

        // Picasso singleton backed by the shared memory cache
        val context = applicationContext
        val downloader = OkHttp3Downloader(context)
        val service = PicassoExecutorService()
        val transformer = Picasso.RequestTransformer.IDENTITY
        // Stats, dispatcher and Picasso all share one memoryCache, so cached images and their
        // counts refer to the same store.
        val stats = Stats(memoryCache)
        val dispatcher = Dispatcher(context, service, Picasso.HANDLER, downloader, memoryCache, stats)
        val instance = Picasso(context, dispatcher, memoryCache, null, transformer, null, stats, null, false, false)

        // Installing a singleton fails if one already exists; the error is printed and startup
        // goes on with the existing instance.
        try {
            Picasso.setSingletonInstance(instance)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }
}
