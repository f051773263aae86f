package com.solraria.kaas.library.internal.c;

import com.solraria.kaas.core.security.SecurityController;
import com.solraria.kaas.core.security.UnencryptedData;
import com.solraria.kaas.library.external.CommandResult;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * A {@link CommandHandler} that uses security to secure the transmitted commands.
 *
 */
public final class SecurityCommandHandler implements CommandHandler {

    /** An array containing the header of a response message. */
    private static final byte[] RESPONSE_HEADER = new byte[] { 0x00, (byte) 0x90 };
    /** The {@link SecurityController} to use for secure data transmission. */
    private final SecurityController securityController;

    /**
     * Creates a new instance of this class.
     *
     * @param securityController The {@link SecurityController} to use to secure the command.
     */
    public SecurityCommandHandler(final SecurityController securityController) {
        this.securityController = securityController;
    }

    @Override
    public final Single<CommandResult> send(final int timeoutSeconds, final byte[] payload) {
        // The payload needs at least one byte: its first byte is read below, and an empty array
        // throws from this method rather than through the Single.
        final Single<SecurityController.OperationResult> writeResult = securityController.tlsWriteData(payload);

        final Flowable<UnencryptedData> secDataReceived = securityController.tlsDataReceived();
        // The response is matched by its first byte, which echoes the first byte of the payload.
        final byte cmdId = payload[0];
        // Both the write result and a matching response are required; an error in either fails the
        // command.
        return Single
                .zip(
                        writeResult,
                        secDataReceived
                                .filter((dataReceived) -> {
                                    // Responses whose first byte differs are dropped here, so they
                                    // neither complete the wait nor restart the timeout. An empty
                                    // received array throws here and fails the command.
                                    final byte dataId = dataReceived.getData()[0];
                                    return cmdId == dataId;
                                })
                                .timeout(timeoutSeconds, TimeUnit.SECONDS)
                                .firstOrError(),
                        SecurityCommandHandler::createResponse)
                .map(CommandResponse::toCommandResult);
    }

    private static CommandResponse createResponse(
            final SecurityController.OperationResult writeResult,
            final UnencryptedData dataReceived)
            throws Exception {
        return new CommandResponse(writeResult, dataReceived);
    }
    
    static final class CommandResponse {
       
        /** The {@link UnencryptedData} received when waiting for the response. */
        private final UnencryptedData data;
        /** The {@link SecurityController.OperationResult} of the write. Indicates if the write was successful or not. */
        private final SecurityController.OperationResult writeResult;

        /**
         * Creates a new instance of this class.
         *
         * @param writeResult The {@link SecurityController.OperationResult} of the call that sent the command.
         * @param data The {@link UnencryptedData} that was received when waiting for the response.
         */
        private CommandResponse(
                final SecurityController.OperationResult writeResult,
                final UnencryptedData data) {
            this.writeResult = writeResult;
            this.data = data;
        }
        
        /**
         * Checks if the last sent data has a header indicating success.
         * 
         * @return True if the data has been sent successfully and header indicates success, otherwise false.
         */
        private boolean hasResponseHeader() {
            // copyOfRange pads with zeros past the end, so a response shorter than three bytes
            // never matches the header.
            final byte[] header = Arrays.copyOfRange(data.getData(), 1, 3);
            return writeResult.isSuccessful() && Arrays.equals(header, RESPONSE_HEADER);
        }
        
        /**
         * Converts this object into a {@link CommandResult}.
         * 
         * @return The {@link CommandResult}. Never null.
         */
        final CommandResult toCommandResult() {
            if (hasResponseHeader()) {
                return CommandResult.SUCCESSFUL;
            } else if (data.getData().length > 3) {
                // Without a matching header or after a failed write, the fourth byte is taken as
                // the result code.
                return CommandResult.valueOf(data.getData()[3]);
            }
            // Reached for responses of three bytes or fewer.
            return CommandResult.ERROR_UNKNOWN;
        }
        
    }

}
