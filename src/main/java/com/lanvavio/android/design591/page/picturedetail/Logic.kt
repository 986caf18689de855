/*
 * Operations behind the picture detail page: loading albums and pages, searching images, fetching
 * work details and the last message, sending a consultation, recording views, downloading images,
 * and managing albums and collections. Only checkAlbumName returns a value.
 */
package com.lanvavio.android.design591.page.picturedetail

import android.content.Intent
import com.lanvavio.android.design591.entry.LastMsgBean

interface Logic {
    fun loadAlbum()
    fun handlePushIntent(intent: Intent)
    fun sendConsulting(lastMsgBean: LastMsgBean?, companyId: String, workId: String?, imgId: String)
    fun getWorkDetail(workId: String?)
    fun searchImages(keyword: String?, page: Int)
    fun loadPage(type: String?, page: Int)
    fun recordImageView(curWorkId: String, curImgId: String)
    fun createAlbumAndAdd(name: String, imgId: String, workId: String)
    fun searchImagesWithParams(hashMap: HashMap<String, String>)
    fun loadLastMessage()
    fun downloadImage(url: String, fileName: String)
    fun addImageToAlbum(albumId: String, imgId: String, workId: String)
    fun checkAlbumName(value: String): Boolean
    fun cancelCollect(imgId: String?)
}
