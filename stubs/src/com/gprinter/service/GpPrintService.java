// Stand-in for the Gprinter SDK's GpPrintService: the printer is a device that is not here, so printer 0
// reports itself connected and every ESC/POS job it is sent is decoded and kept in RECEIVED.
package com.gprinter.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Base64;

import com.gprinter.aidl.GpService;
import com.gprinter.command.GpCom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GpPrintService extends Service {

    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTED = 3;

    public static final List<byte[]> RECEIVED = Collections.synchronizedList(new ArrayList<>());

    private final GpService.Stub binder = new GpService.Stub() {
        @Override
        public int getPrinterConnectStatus(int printerId) {
            return printerId == 0 ? STATE_CONNECTED : STATE_NONE;
        }

        @Override
        public int sendEscCommand(int printerId, String b64) {
            if (printerId != 0) {
                return GpCom.ERROR_CODE.PORT_IS_NOT_OPEN.ordinal();
            }
            try {
                RECEIVED.add(Base64.decode(b64, Base64.DEFAULT));
                return GpCom.ERROR_CODE.SUCCESS.ordinal();
            } catch (IllegalArgumentException e) {
                return GpCom.ERROR_CODE.FAILED.ordinal();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
