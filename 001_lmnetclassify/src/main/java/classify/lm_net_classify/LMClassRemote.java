/*
 * Remote, poolable counterpart of LMClass exposing its nargout overload and dispose, each able to
 * throw RemoteException.
 */
package classify.lm_net_classify;

import com.mathworks.toolbox.javabuilder.pooling.Poolable;

import java.rmi.RemoteException;

public interface LMClassRemote extends Poolable {
    Object[] lmNetClassify(int nargout, Object... rhs) throws RemoteException;

    void dispose() throws RemoteException;
}
