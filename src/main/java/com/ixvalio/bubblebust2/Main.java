package com.ixvalio.bubblebust2;

import com.ixvalio.GOActivity;

/**
 * Launch activity; all lifecycle forwarding is inherited from GOActivity.
 */
public class Main extends GOActivity
{
    ///////////////////////////////////////////////////////////////////////////////
    // Note: This class stub can be extended with new capabilities such as if we need to
    //       intercept messages from the operating system.
    ///////////////////////////////////////////////////////////////////////////////
}
