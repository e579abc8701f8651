/*
 * Wraps an upstream db.g so that each call to e passes upstream a PreferenceFlowMapper built
 * around the given collector, with a mode number picked from index. What each mode does is decided
 * inside PreferenceFlowMapper. This class only maps index to mode, forwards the call and
 * normalises the return value. The index is fixed at construction, so one instance always uses the
 * same mode.
 */
package app.channels;

public final class IndexedFlow implements db.g {
    
    /**
     * Receives the adapter in every branch, never the caller's collector directly.
     */
    public final db.g upstream;

    /**
     * Fixed for the instance's life; values 0 to 15 choose a case below, and any other value,
     * negative included, is accepted without a check and reaches the default branch.
     */
    public final int index;

    public IndexedFlow(db.g upstream, int index) {
        this.index = index;
        this.upstream = upstream;
    }
    
    @Override
    public Object e(db.h_2 collector, ea.c_2 continuation) {
        // Index 0 gives mode 1, 1 gives 2, 2 gives 4, 3 gives 5, 4 gives 6 and 5 gives 8. Indexes
        // 6 to 15 give modes 9 to 18, and everything else gives 19, so modes 3 and 7 are never
        // produced here. For example, index 9 gives mode 12.
        switch (index) {
            
            // A fresh adapter is made on each call, so two collections through the same instance
            // never share one.
            case 0: { PreferenceFlowMapper adapter = new PreferenceFlowMapper(collector, 1);
                Object result = upstream.e(adapter, continuation);
                // The COROUTINE_SUSPENDED marker is passed back unchanged so the caller suspends
                // too; any other result from upstream is dropped and aa.y_2.a is returned instead.
                return (result == fa.a_2.COROUTINE_SUSPENDED ? result : aa.y_2.a);
            }
            case 1: { PreferenceFlowMapper adapter = new PreferenceFlowMapper(collector, 2);
                Object result = upstream.e(adapter, continuation);
                return (result == fa.a_2.COROUTINE_SUSPENDED ? result : aa.y_2.a);
            }
            case 2: { PreferenceFlowMapper adapter = new PreferenceFlowMapper(collector, 4);
                Object result = upstream.e(adapter, continuation);
                return (result == fa.a_2.COROUTINE_SUSPENDED ? result : aa.y_2.a);
            }
            case 3: { PreferenceFlowMapper adapter = new PreferenceFlowMapper(collector, 5);
                Object result = upstream.e(adapter, continuation);
                return (result == fa.a_2.COROUTINE_SUSPENDED ? result : aa.y_2.a);
            }
            case 4: { PreferenceFlowMapper adapter = new PreferenceFlowMapper(collector, 6);
                Object result = upstream.e(adapter, continuation);
                return (result == fa.a_2.COROUTINE_SUSPENDED ? result : aa.y_2.a);
            }
            case 5: { PreferenceFlowMapper adapter = new PreferenceFlowMapper(collector, 8);
                Object result = upstream.e(adapter, continuation);
                return (result == fa.a_2.COROUTINE_SUSPENDED ? result : aa.y_2.a);
            }
            case 6: { PreferenceFlowMapper adapter = new PreferenceFlowMapper(collector, 9);
                Object result = upstream.e(adapter, continuation);
                return (result == fa.a_2.COROUTINE_SUSPENDED ? result : aa.y_2.a);
            }
            case 7: { PreferenceFlowMapper adapter = new PreferenceFlowMapper(collector, 10);
                Object result = upstream.e(adapter, continuation);
                return (result == fa.a_2.COROUTINE_SUSPENDED ? result : aa.y_2.a);
            }
            case 8: { PreferenceFlowMapper adapter = new PreferenceFlowMapper(collector, 11);
                Object result = upstream.e(adapter, continuation);
                return (result == fa.a_2.COROUTINE_SUSPENDED ? result : aa.y_2.a);
            }
            case 9: { PreferenceFlowMapper adapter = new PreferenceFlowMapper(collector, 12);
                Object result = upstream.e(adapter, continuation);
                return (result == fa.a_2.COROUTINE_SUSPENDED ? result : aa.y_2.a);
            }
            case 10: { PreferenceFlowMapper adapter = new PreferenceFlowMapper(collector, 13);
                Object result = upstream.e(adapter, continuation);
                return (result == fa.a_2.COROUTINE_SUSPENDED ? result : aa.y_2.a);
            }
            case 11: { PreferenceFlowMapper adapter = new PreferenceFlowMapper(collector, 14);
                Object result = upstream.e(adapter, continuation);
                return (result == fa.a_2.COROUTINE_SUSPENDED ? result : aa.y_2.a);
            }
            case 12: { PreferenceFlowMapper adapter = new PreferenceFlowMapper(collector, 15);
                Object result = upstream.e(adapter, continuation);
                return (result == fa.a_2.COROUTINE_SUSPENDED ? result : aa.y_2.a);
            }
            case 13: { PreferenceFlowMapper adapter = new PreferenceFlowMapper(collector, 16);
                Object result = upstream.e(adapter, continuation);
                return (result == fa.a_2.COROUTINE_SUSPENDED ? result : aa.y_2.a);
            }
            case 14: { PreferenceFlowMapper adapter = new PreferenceFlowMapper(collector, 17);
                Object result = upstream.e(adapter, continuation);
                return (result == fa.a_2.COROUTINE_SUSPENDED ? result : aa.y_2.a);
            }
            case 15: { PreferenceFlowMapper adapter = new PreferenceFlowMapper(collector, 18);
                Object result = upstream.e(adapter, continuation);
                return (result == fa.a_2.COROUTINE_SUSPENDED ? result : aa.y_2.a);
            }
            default: { PreferenceFlowMapper adapter = new PreferenceFlowMapper(collector, 19);
                Object result = upstream.e(adapter, continuation);
                return (result == fa.a_2.COROUTINE_SUSPENDED ? result : aa.y_2.a);
            }
        }
    }
    
}
