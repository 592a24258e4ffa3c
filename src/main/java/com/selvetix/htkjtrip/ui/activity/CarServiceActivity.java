/*
 * A routable activity at the given path that adds nothing to the base activity's behavior.
 */
package com.selvetix.htkjtrip.ui.activity;

import com.alibaba.android.arouter.facade.annotation.Route;

@Route(path = "/Business/CarServiceActivity")
public class CarServiceActivity extends BaseCorpActivity {
}
