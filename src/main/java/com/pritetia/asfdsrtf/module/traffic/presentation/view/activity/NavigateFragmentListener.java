package com.pritetia.asfdsrtf.module.traffic.presentation.view.activity;

import com.pritetia.asfdsrtf.module.traffic.fragment.FragmentType;

/**
 * Fragment切换监听器
 */
public interface NavigateFragmentListener {

    /**
     * 跳转指定fragment
     *
     * @param fragmentTag 目标fragment tag
     * @return 跳转结果
     */
    boolean navigateToFragment(FragmentType fragmentTag);
}
