/*
 * Sets up process-wide state when the application starts. It keeps the application context in a
 * static field and builds a Picasso instance that downloads through OkHttp. That instance caches
 * images in a memory LRU cache, which is also exposed as imageCache.
 */
package com.qualelia.footballsession.view

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context

import com.squareup.picasso.Cache
import com.squareup.picasso.LruCache
import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso

class App : Application() {
    companion object {

        lateinit var imageCache : Cache


        @SuppressLint("StaticFieldLeak")
        var appContext: Context? = null
    }

    override fun onCreate() {

        super.onCreate()
        appContext = applicationContext
        // Given only a context, Picasso's LruCache sizes itself from the app's memory class.
        val memoryCache = LruCache(this)
        imageCache = memoryCache

        // Picasso singleton backed by the shared memory cache
        val context = applicationContext
        val downloader = OkHttp3Downloader(context)
        val transformer = Picasso.RequestTransformer.IDENTITY
        val instance = Picasso.Builder(context).memoryCache(memoryCache).downloader(downloader).requestTransformer(transformer).build()

        try {
            // setSingletonInstance throws once a singleton exists, including one already created
            // by Picasso.get(). The catch keeps startup going and leaves the existing instance in
            // use.
            Picasso.setSingletonInstance(instance)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }
}
