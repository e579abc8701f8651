/*
 * Wraps an ActionTarget as a Callback: each invoke builds a new Command, passes it to
 * receiver.handle and returns Unit.INSTANCE. The kind set at construction picks a switch branch,
 * and every branch takes the same steps.
 */
package app.channels;

import actions.ActionTarget;
import base.Unit;
import functions.Callback;
import repository.Command;

public final class ActionRunner implements Callback {
    public final int kind;
    public final ActionTarget receiver;

    public ActionRunner(ActionTarget target, int i) {
        this.kind = i;
        this.receiver = target;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                // A fresh Command is made on every call, so two invocations never share one.
                Command command = new Command();
                this.receiver.handle(command);
                break;
            }
            default: {
                Command command = new Command();
                this.receiver.handle(command);
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
