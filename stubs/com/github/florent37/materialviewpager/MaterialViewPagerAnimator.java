/* Stand-in for MaterialViewPager's header animator (com.github.florent37:materialviewpager, not served):
   this app has no MaterialViewPager header, so only the logging switch its callers set is kept. */
package com.github.florent37.materialviewpager;

public class MaterialViewPagerAnimator {

    /**
     * Whether the animator logs its scroll work; the settings screen turns it off.
     */
    public static boolean ENABLE_LOG = true;
}
