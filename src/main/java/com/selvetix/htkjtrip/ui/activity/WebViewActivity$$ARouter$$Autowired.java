/*
 * Copies the "url" string extra and the "guidePages" serializable extra from the target
 * WebViewActivity's current intent into its fields. An extra that is absent leaves its field null.
 */
package com.selvetix.htkjtrip.ui.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

import java.util.ArrayList;

public class WebViewActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    WebViewActivity substitute = (WebViewActivity)target;
    substitute.url = substitute.getIntent().getStringExtra("url");
    substitute.guidePages = (ArrayList)substitute.getIntent().getSerializableExtra("guidePages");
  }
}
