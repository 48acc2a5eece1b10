package remote.traffic.network.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.pritetia.asfdsrtf.module.traffic.service.data.entity.AutoSaveSettingInfoEntity;
import com.pritetia.asfdsrtf.module.traffic.service.data.entity.TrafficInfoEntity;
import com.pritetia.asfdsrtf.module.traffic.service.data.entity.TrafficPackageInfoEntity;

import java.util.List;

/**
 * Binder interface of the traffic service. The service runs in the app's own process, so the
 * binder handed to a client is the service's stub itself and calls are plain method calls.
 */
public interface INetworkService extends IInterface {

    List<TrafficInfoEntity> queryTrafficInfoByTime(long startTime, long endTime) throws RemoteException;

    List<TrafficInfoEntity> queryTrafficInfoByPkg(String pkgName, int queryType) throws RemoteException;

    void savePackageInfo(TrafficPackageInfoEntity packageInfo) throws RemoteException;

    TrafficPackageInfoEntity getPackageInfo(int trafficType) throws RemoteException;

    long getTrafficUsage(int trafficType) throws RemoteException;

    void cleanTraffic(int trafficType) throws RemoteException;

    void setAutoSaveEnabled(boolean enabled) throws RemoteException;

    boolean getServiceStatus() throws RemoteException;

    AutoSaveSettingInfoEntity getAutoSaveSetting() throws RemoteException;

    void saveAutoSaveSetting(AutoSaveSettingInfoEntity autoSaveSetting) throws RemoteException;

    abstract class NetworkServiceStub extends Binder implements INetworkService {
        private static final String DESCRIPTOR = "remote.traffic.network.service.aidl.INetworkService";

        public NetworkServiceStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the stub behind a binder of this process, or null for any other binder.
         */
        public static INetworkService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            return (INetworkService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
