/*
 * Copies a stored NoteEntity into a new NoteDetailVosBean field by field, so list and detail code
 * can use the bean form of a locally saved note.
 */
package com.tortatix.module.mail.note

import com.tortatix.lib.base.model.mail.note.NoteDetailVosBean
import com.tortatix.lib.localstore.entity.NoteEntity

/**
 * 便签辅助类
 */
class NoteHelper {

    /**
     * 转换成NoteDetailVosBean
     */
    fun switchToDetailVosBean(entity: NoteEntity): NoteDetailVosBean {
        val detailVosBean = NoteDetailVosBean()
        // The bean's id takes the server-side netId, and the entity's own id goes into localId.
        detailVosBean.id = entity.netId
        detailVosBean.localId = entity.id
        detailVosBean.subject = entity.title
        detailVosBean.summary = entity.summary
        detailVosBean.content = entity.content
        detailVosBean.firstThumbnailUrl = entity.imageUrl
        detailVosBean.updateTime = entity.updateTime
        detailVosBean.top = entity.top
        detailVosBean.email = entity.email
        detailVosBean.changed = entity.changed
        return detailVosBean
    }
}
