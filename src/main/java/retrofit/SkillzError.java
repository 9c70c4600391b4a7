package retrofit;

import retrofit.client.Response;

/**
 * The SDK's own error for a failed call: it carries the RetrofitError it came from, with its kind,
 * its HTTP status and the server's message.
 */
public class SkillzError extends Exception {
    private final RetrofitError retrofitError;

    public SkillzError(RetrofitError aError) {
        super(serverMessage(aError), aError);
        retrofitError = aError;
    }

    private static String serverMessage(RetrofitError aError) {
        try {
            ErrorBody body = aError.getResponse() == null ? null : (ErrorBody) aError.getBodyAs(ErrorBody.class);
            if (body != null && body.message != null) {
                return body.message;
            }
        } catch (RuntimeException e) {
            // not a JSON error body: the transport's message is kept
        }
        return aError.getMessage();
    }

    public RetrofitError.Kind getKind() {
        return retrofitError.getKind();
    }

    /**
     * The HTTP status, or 0 when no response came.
     */
    public int getStatus() {
        Response response = retrofitError.getResponse();
        return response == null ? 0 : response.getStatus();
    }

    static class ErrorBody {
        String message;
    }
}
