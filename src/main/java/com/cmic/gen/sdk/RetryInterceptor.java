/*
 * Wraps the next interceptor so that redirects, retry URLs and retryable errors re-run the chain
 * before the caller is answered. doIntercept sends the request on with an inner callback that
 * either recurses with a new request or forwards the result downstream. setNext must be called
 * first, because with no next interceptor nothing is sent and neither callback fires.
 */
package com.cmic.gen.sdk;

import android.text.TextUtils;

public class RetryInterceptor implements Interceptor {

    private Interceptor next;
    /**
     * Replaced on every doIntercept pass, including the recursive ones.
     */
    private ResultCallback innerCallback;

    private final RetryHandler handler = new RetryHandler();

    @Override
    public void intercept(Request request, ResultCallback callback, RequestOptions options) {
        doIntercept(request, callback, options);
    }

    public void setNext(Interceptor next) {
        this.next = next;
    }

    public void doIntercept(final Request request, final ResultCallback downstream, final RequestOptions options) {
        if (this.next != null) {
            innerCallback = new ResultCallback() {
                @Override
                public void onResponse(Response response) {
                    // The redirect check comes before the retry URL, so a redirect response never
                    // uses a pending retry URL.
                    if (response.isRedirect()) {
                        Request redirectRequest = handler.createRedirectRequest(request, response, options);
                        doIntercept(redirectRequest, downstream, options);
                    } else if (!TextUtils.isEmpty(handler.getRetryUrl())) {
                        Request retryRequest = handler.createRetryRequest(request, response, options);
                        doIntercept(retryRequest, downstream, options);
                    } else {
                        downstream.onResponse(response);
                    }
                }

                @Override
                public void onError(UmcException umcException) {

                    // Errors re-send the same request object for as long as its shouldRetry
                    // returns true.
                    if (request.shouldRetry()) {
                        LogUtil.debug("RetryAndRedirectInterceptor", "retry: " + request.getUrl());
                        doIntercept(request, downstream, options);
                    } else {
                        downstream.onError(umcException);
                    }
                }
            };

            if (request.isValid()) {
                next.intercept(request, innerCallback, options);
            } else {
                downstream.onError(UmcException.of(200025));
            }
        }
    }
}
