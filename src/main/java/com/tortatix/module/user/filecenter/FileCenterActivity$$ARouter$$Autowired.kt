/*
 * Copies the "from" int extra of the launching intent into FileCenterActivity.from, keeping the
 * field's current value when that extra is missing; FileCenterActivity.onCreate triggers it
 * through ARouter.inject before super.onCreate.
 */
package com.tortatix.module.user.filecenter

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `FileCenterActivity$$ARouter$$Autowired` : ISyringe {

    private var serializationService: SerializationService? = null

    override fun inject(`object`: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = `object` as FileCenterActivity
        substitute.from = substitute.intent.getIntExtra("from", substitute.from)
    }
}
