/*
 * Limits status arguments to these four constants; the values serve only as identifiers and sparse
 * array keys.
 */
package cn.jx.android.widget.statestub.annotation;

import androidx.annotation.IntDef;

/**
 * Status constraint annotation
 **/
@IntDef({StatusStub.CONTENT, StatusStub.LOADING, StatusStub.ERROR, StatusStub.EMPTY})
public @interface StatusStub {

    int CONTENT = 200;
    int LOADING = 100;
    int ERROR = 400;
    int EMPTY = 0;

}
