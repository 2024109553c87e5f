/*
 * Identifiable type whose NONE constant stands for no pipe by returning a null id.
 */
package app.network.pipe;

import androidx.annotation.NonNull;

import app.device.model.Identifiable;

public interface NullPipe extends Identifiable {

    @NonNull
    NullPipe NONE = new NullPipe() {
        @Override
        public Integer getId() { return null; }
    };
}
