package com.dalredex.exception;

import com.dalredex.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Routes an ErrorCode to its registered handler. Codes without a handler go to getDefaultHandler.
 */
public class DelegationHandler implements ExceptionHandler {

    private static final String TAG = "DelegationHandler";

    public Map<ErrorCode, ExceptionHandler> handlerMap = new HashMap<ErrorCode, ExceptionHandler>();

    public DelegationHandler() {
        this.init();
    }

    private void init() {
        handlerMap.put(ErrorCode.AUTHENTICATION_FAILED, AuthenticateFailedHandler.getInstance());
        // NO_PERMISSION maps to a handler that does nothing, so this code shows no toast.
        handlerMap.put(ErrorCode.NO_PERMISSION, new ExceptionHandler() {
            @Override
            public void handleError(ErrorCode errorCode, RemoteTaskContext remoteTaskContext) {
            }
        });
        handlerMap.put(ErrorCode.USERNAME_IS_ERROR, UserPasswordErrorHandler.getInstance());
        handlerMap.put(ErrorCode.USERNAME_OR_PASSWORD_ERROR, UserPasswordErrorHandler.getInstance());
        handlerMap.put(ErrorCode.TIME_OUT, TimeOutHandler.getInstance());
        handlerMap.put(ErrorCode.LOGIN_FROM_OTHER_IP, LoginFromOtherIpHandler.getInstance());
    }

    /**
     * Replaces any handler already mapped to the same code, including the ones set in init.
     */
    public void registerErrorHandler(ErrorCode errorCode, ExceptionHandler exceptionHandler) {
        this.handlerMap.put(errorCode, exceptionHandler);
    }

    @Override
    public void handleError(ErrorCode errorCode, RemoteTaskContext remoteTaskContext) {
        // Exceptions from the mapped handler or the default handler are logged and swallowed.
        try {
            if (handlerMap.containsKey(errorCode)) {
                ExceptionHandler exceptionHandler = this.handlerMap.get(errorCode);

                // The context's activity and task must both be non-null. If either is null, the
                // mapped handler is skipped and only the error is logged.
                Class activityClass = remoteTaskContext.getActivity().getClass();
                Class taskClass = remoteTaskContext.getGenericTask().getClass();
                LogUtil.i(TAG, "remote close 220 " + String.format("errorCode %s", errorCode) + activityClass.getSimpleName() + taskClass.getSimpleName());

                exceptionHandler.handleError(errorCode, remoteTaskContext);
            } else {
                ExceptionHandler exceptionHandler = this.getDefaultHandler();
                exceptionHandler.handleError(errorCode, remoteTaskContext);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e.toString());
        }

    }

    /**
     * Subclasses can override this to change the fallback for unmapped codes.
     */
    protected ExceptionHandler getDefaultHandler() {
        return ToastHandler.getInstance();
    }
}
