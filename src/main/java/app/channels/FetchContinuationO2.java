/*
 * Keeps a PreferenceFlowMapper, a resumed value and a label; invokeSuspend returns owner.transform
 * invoked with this object.
 */
package app.channels;

public final class FetchContinuationO2 extends ga.c_2 {
    
    public FetchContinuationO2(PreferenceFlowMapper owner, ea.c_2 completion) {
        super(completion);
        this.owner = owner;
    }
    
    public final app.channels.PreferenceFlowMapper owner;
    
    public java.lang.Object result;
    
    public int label;
    
    @Override
    public final java.lang.Object invokeSuspend(java.lang.Object result) {
        this.result = result;
        this.label = this.label | Integer.MIN_VALUE;
        // null is passed as the value; the resumed value lives in result.
        return owner.transform(null, this);
    }
}
