/*
 * Suspension state for the static z_2.a: on resume it saves the result, sets the sign bit of state
 * and calls z_2.a again with connection, a null second argument and itself.
 */
package billing.util;

import com.android.billingclient.api.z_2;

import java.util.LinkedHashMap;

public final class QueryPurchasesContinuation extends ga.c_2 {
    public aa.b_2 buffer;
    public z_2 client;
    public final z_2 connection;
    public String key;
    public LinkedHashMap params;
    public Object result;
    public int state;

    public QueryPurchasesContinuation(z_2 connection, ga.a_2 continuation) {
        super(continuation);
        this.connection = connection;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.state |= Integer.MIN_VALUE;
        return z_2.a(this.connection, null, this);
    }
}
