/*
 * Holds the result of one vehicle data read. Each known measurement has its own public field, null
 * until something assigns it, and samples of any other item go into the generic list. Scalar
 * measurements such as FuelLevel are BaseItem<Object> subclasses built by copying an existing
 * BaseItem, so a typed sample such as a FloatItem or LongItem is made first and then wrapped.
 * Tyre, door and window statuses extend Sampled instead, which keeps only the time, unit and error
 * of one sample; their per-position values are filled in later through setters.
 */
package com.solraria.kaas.library.external;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.List;

/**
 * Vehicle data read by KAAS#getVehicleData: one field per known item, the other items in generic.
 */
public class VehicleDataResponse {

    /**
     * Public, mutable and null until assigned; a measurement that was not filled in prints as null
     * in toString and must be null-checked before use.
     */
    public FuelLevel fuelLevel;
    public GasLevel gasLevel;
    public StateOfCharge stateOfCharge;
    public TransmissionPosition transmissionPosition;
    public BatteryVoltage batteryVoltage;
    public BatteryCapacity batteryCapacity;
    public RemainingEngineOilLife remainingEngineOilLife;
    public CoolantTemperature coolantTemperature;
    public EngineSpeed engineSpeed;
    public VehicleSpeed vehicleSpeed;
    /**
     * Holds a GpsLocation, whose value is a List rather than Object, unlike the scalar
     * measurements above.
     */
    public GpsLocation gpsLocation;
    public Odometer odometer;
    /**
     * IgnitionStatus keeps the value as it was copied, with no mapping to named states, unlike the
     * door and window statuses below.
     */
    public IgnitionStatus ignitionStatus;
    /**
     * The first of four aggregated fields whose types extend Sampled, so they have no getValue;
     * their readings come from per-position getters.
     */
    public TirePressure tirePressure;
    public DoorsCloseStatus doorsCloseStatus;
    public DoorsLockStatus doorsLockStatus;
    /**
     * Named windowsStatus while its type is WindowsCloseStatus; toString prints it under the field
     * name.
     */
    public WindowsCloseStatus windowsStatus;
    /**
     * Declared with the raw BaseItem type, so samples of any value type share one list and
     * getValue returns Object; the list starts empty rather than null.
     */
    public List<BaseItem> generic = new ArrayList<>();

    public VehicleDataResponse() {
    }

    @Override
    public String toString() {
        // Prints every field in declaration order, so unset measurements appear as =null rather
        // than being left out.
        return "VehicleDataResponse{" +
                "fuelLevel=" + fuelLevel +
                ", gasLevel=" + gasLevel +
                ", stateOfCharge=" + stateOfCharge +
                ", transmissionPosition=" + transmissionPosition +
                ", batteryVoltage=" + batteryVoltage +
                ", batteryCapacity=" + batteryCapacity +
                ", remainingEngineOilLife=" + remainingEngineOilLife +
                ", coolantTemperature=" + coolantTemperature +
                ", engineSpeed=" + engineSpeed +
                ", vehicleSpeed=" + vehicleSpeed +
                ", gpsLocation=" + gpsLocation +
                ", odometer=" + odometer +
                ", ignitionStatus=" + ignitionStatus +
                ", tirePressure=" + tirePressure +
                ", doorsCloseStatus=" + doorsCloseStatus +
                ", doorsLockStatus=" + doorsLockStatus +
                ", windowsStatus=" + windowsStatus +
                ", generic=" + generic +
                '}';
    }

    /**
     * One sample: value, time, unit and error code (0 when the value is valid).
     */
    public static class BaseItem<T> {

        /**
         * Final fields set once in the constructor; the value may be null, since nothing checks
         * it.
         */
        private final T value;
        private final DateTime time;
        private final Unit unit;
        /**
         * Primitive int, so it can't be null; 0 means the value is valid and any other code is
         * kept as given.
         */
        private final int error;

        public BaseItem(T value, DateTime time, Unit unit, int error) {
            this.value = value;
            this.time = time;
            this.unit = unit;
            this.error = error;
        }

        public T getValue() {
            return value;
        }

        public DateTime getTime() {
            return time;
        }

        public Unit getUnit() {
            return unit;
        }

        public int getError() {
            return error;
        }

        @Override
        public String toString() {
            // getClass().getSimpleName() gives the runtime class, so without any override a
            // FloatItem prints as FloatItem{value=1.5, ...} and a FuelLevel as FuelLevel{...}.
            return getClass().getSimpleName() + "{" +
                    "value=" + value +
                    ", time=" + time +
                    ", unit=" + unit +
                    ", error=" + error +
                    '}';
        }
    }

    /**
     * A sample with a Float value.
     */
    public static class FloatItem extends BaseItem<Float> {

        /**
         * Boxed Float, so null is accepted as the value while time, unit and error are still
         * recorded.
         */
        public FloatItem(Float value, DateTime time, Unit unit, int error) {
            super(value, time, unit, error);
        }
    }

    /**
     * A sample with a Long value.
     */
    public static class LongItem extends BaseItem<Long> {

        /**
         * Same shape as FloatItem with a Long value; the subclass only fixes T.
         */
        public LongItem(Long value, DateTime time, Unit unit, int error) {
            super(value, time, unit, error);
        }
    }

    /**
     * A sample with an Integer value.
     */
    public static class IntegerItem extends BaseItem<Integer> {

        public IntegerItem(Integer value, DateTime time, Unit unit, int error) {
            super(value, time, unit, error);
        }
    }

    /**
     * A sample with a String value.
     */
    public static class StringItem extends BaseItem<String> {

        public StringItem(String value, DateTime time, Unit unit, int error) {
            super(value, time, unit, error);
        }
    }

    /**
     * A sample with a Boolean value.
     */
    public static class BooleanItem extends BaseItem<Boolean> {

        public BooleanItem(Boolean value, DateTime time, Unit unit, int error) {
            super(value, time, unit, error);
        }
    }

    /**
     * A sample with a list of Float values.
     */
    public static class FloatArrayItem extends BaseItem<List<Float>> {

        /**
         * The list is stored as passed, so changes a caller makes to it later show in getValue.
         */
        public FloatArrayItem(List<Float> value, DateTime time, Unit unit, int error) {
            super(value, time, unit, error);
        }
    }

    /**
     * Fuel level.
     */
    public static class FuelLevel extends BaseItem<Object> {

        /**
         * Copies the four parts of any BaseItem, whatever its value type: a FloatItem with value
         * 42.0 becomes a FuelLevel whose getValue returns the same Float typed as Object. A null
         * item throws NullPointerException at the first getter call.
         */
        public FuelLevel(BaseItem<?> item) {
            super(item.getValue(), item.getTime(), item.getUnit(), item.getError());
        }
    }

    /**
     * Gas level.
     */
    public static class GasLevel extends BaseItem<Object> {

        /**
         * Same copy as FuelLevel; the source sample and the new object share the same value
         * reference.
         */
        public GasLevel(BaseItem<?> item) {
            super(item.getValue(), item.getTime(), item.getUnit(), item.getError());
        }
    }

    /**
     * State of charge of the battery.
     */
    public static class StateOfCharge extends BaseItem<Object> {

        public StateOfCharge(BaseItem<?> item) {
            super(item.getValue(), item.getTime(), item.getUnit(), item.getError());
        }
    }

    /**
     * Transmission position code.
     */
    public static class TransmissionPosition extends BaseItem<Object> {

        /**
         * The value stays whatever the source held, e.g. when the source was an IntegerItem,
         * getValue returns that Integer typed as Object.
         */
        public TransmissionPosition(BaseItem<?> item) {
            super(item.getValue(), item.getTime(), item.getUnit(), item.getError());
        }
    }

    /**
     * Battery voltage.
     */
    public static class BatteryVoltage extends BaseItem<Object> {

        public BatteryVoltage(BaseItem<?> item) {
            super(item.getValue(), item.getTime(), item.getUnit(), item.getError());
        }
    }

    /**
     * Battery capacity.
     */
    public static class BatteryCapacity extends BaseItem<Object> {

        public BatteryCapacity(BaseItem<?> item) {
            super(item.getValue(), item.getTime(), item.getUnit(), item.getError());
        }
    }

    /**
     * Remaining engine oil life.
     */
    public static class RemainingEngineOilLife extends BaseItem<Object> {

        public RemainingEngineOilLife(BaseItem<?> item) {
            super(item.getValue(), item.getTime(), item.getUnit(), item.getError());
        }
    }

    /**
     * Coolant temperature.
     */
    public static class CoolantTemperature extends BaseItem<Object> {

        public CoolantTemperature(BaseItem<?> item) {
            super(item.getValue(), item.getTime(), item.getUnit(), item.getError());
        }
    }

    /**
     * Engine speed.
     */
    public static class EngineSpeed extends BaseItem<Object> {

        public EngineSpeed(BaseItem<?> item) {
            super(item.getValue(), item.getTime(), item.getUnit(), item.getError());
        }
    }

    /**
     * Vehicle speed.
     */
    public static class VehicleSpeed extends BaseItem<Object> {

        public VehicleSpeed(BaseItem<?> item) {
            super(item.getValue(), item.getTime(), item.getUnit(), item.getError());
        }
    }

    /**
     * Odometer.
     */
    public static class Odometer extends BaseItem<Object> {

        public Odometer(BaseItem<?> item) {
            super(item.getValue(), item.getTime(), item.getUnit(), item.getError());
        }
    }

    /**
     * Ignition status code.
     */
    public static class IgnitionStatus extends BaseItem<Object> {

        /**
         * Like TransmissionPosition, the status code is passed through untouched; no enum is
         * derived from it here.
         */
        public IgnitionStatus(BaseItem<?> item) {
            super(item.getValue(), item.getTime(), item.getUnit(), item.getError());
        }
    }

    /**
     * GNSS position, a list [latitude, longitude] (empty when the vehicle sent no list).
     */
    public static class GpsLocation extends BaseItem<List<?>> {

        /**
         * The cast checks no elements and needs the value to be a List. Any other type throws
         * ClassCastException here, while a null value passes the cast and stays null, so readers
         * must check for null before indexing.
         */
        public GpsLocation(BaseItem<?> item) {
            super((List<?>) item.getValue(), item.getTime(), item.getUnit(), item.getError());
        }
    }

    /**
     * Time, unit and error of the first sample that an aggregated status is built from.
     */
    public abstract static class Sampled {

        private final DateTime time;
        private final Unit unit;
        private final int error;

        /**
         * Keeps the time, unit and error of the given sample but drops its value. The constructor
         * is package-private, so only classes in this package can extend Sampled.
         */
        Sampled(BaseItem<?> item) {
            this.time = item.getTime();
            this.unit = item.getUnit();
            this.error = item.getError();
        }

        public DateTime getTime() {
            return time;
        }

        public Unit getUnit() {
            return unit;
        }

        public int getError() {
            return error;
        }

        /**
         * Supplies the closing brace, so a subclass toString must end with this call; e.g. a
         * TirePressure with nothing set and error 0 ends with ", rearRight=null, time=...,
         * unit=..., error=0}".
         */
        String sampleString() {
            return ", time=" + time + ", unit=" + unit + ", error=" + error + '}';
        }
    }

    /**
     * Tyre pressures of the four wheels, from the tyre items read.
     */
    public static class TirePressure extends Sampled {

        /**
         * Boxed and null until its setter runs, so a wheel that was never filled reads null rather
         * than 0.0.
         */
        private Float frontLeft;
        private Float frontRight;
        private Float rearLeft;
        private Float rearRight;

        /**
         * Only time, unit and error come from item; its value is ignored, and the four pressures
         * must be set one by one afterwards.
         */
        public TirePressure(BaseItem<?> item) {
            super(item);
        }

        public Float getFrontLeft() {
            return frontLeft;
        }

        public void setFrontLeft(Float frontLeft) {
            this.frontLeft = frontLeft;
        }

        public Float getFrontRight() {
            return frontRight;
        }

        public void setFrontRight(Float frontRight) {
            this.frontRight = frontRight;
        }

        public Float getRearLeft() {
            return rearLeft;
        }

        public void setRearLeft(Float rearLeft) {
            this.rearLeft = rearLeft;
        }

        public Float getRearRight() {
            return rearRight;
        }

        public void setRearRight(Float rearRight) {
            this.rearRight = rearRight;
        }

        @Override
        public String toString() {
            // Uses a literal class name, unlike DoorsStatus, so a subclass would still print
            // TirePressure.
            return "TirePressure{" +
                    "frontLeft=" + frontLeft +
                    ", frontRight=" + frontRight +
                    ", rearLeft=" + rearLeft +
                    ", rearRight=" + rearRight +
                    sampleString();
        }
    }

    /**
     * One state per door and lid; S is what is told of each (closed, locked).
     */
    public abstract static class DoorsStatus<S> extends Sampled {

        /**
         * All seven start null, which differs from the NOT_AVAILABLE state a setter can store.
         * oneDoor sits beside the per-door fields, and nothing ties its value to theirs.
         */
        private S oneDoor;
        private S doorFrontLeft;
        private S doorFrontRight;
        private S doorRearLeft;
        private S doorRearRight;
        private S rearLid;
        private S frontLid;

        /**
         * Package-private, so subclasses must live in this package; the two below fix S.
         */
        DoorsStatus(BaseItem<?> item) {
            super(item);
        }

        public S getOneDoor() {
            return oneDoor;
        }

        public void setOneDoor(S oneDoor) {
            this.oneDoor = oneDoor;
        }

        public S getDoorFrontLeft() {
            return doorFrontLeft;
        }

        public void setDoorFrontLeft(S doorFrontLeft) {
            this.doorFrontLeft = doorFrontLeft;
        }

        public S getDoorFrontRight() {
            return doorFrontRight;
        }

        public void setDoorFrontRight(S doorFrontRight) {
            this.doorFrontRight = doorFrontRight;
        }

        public S getDoorRearLeft() {
            return doorRearLeft;
        }

        public void setDoorRearLeft(S doorRearLeft) {
            this.doorRearLeft = doorRearLeft;
        }

        public S getDoorRearRight() {
            return doorRearRight;
        }

        public void setDoorRearRight(S doorRearRight) {
            this.doorRearRight = doorRearRight;
        }

        public S getRearLid() {
            return rearLid;
        }

        public void setRearLid(S rearLid) {
            this.rearLid = rearLid;
        }

        public S getFrontLid() {
            return frontLid;
        }

        public void setFrontLid(S frontLid) {
            this.frontLid = frontLid;
        }

        @Override
        public String toString() {
            // The runtime class name is printed, so the same method gives DoorsCloseStatus{...} or
            // DoorsLockStatus{...}.
            return getClass().getSimpleName() + "{" +
                    "oneDoor=" + oneDoor +
                    ", doorFrontLeft=" + doorFrontLeft +
                    ", doorFrontRight=" + doorFrontRight +
                    ", doorRearLeft=" + doorRearLeft +
                    ", doorRearRight=" + doorRearRight +
                    ", rearLid=" + rearLid +
                    ", frontLid=" + frontLid +
                    sampleString();
        }
    }

    /**
     * Open or closed state of each door and lid.
     */
    public static class DoorsCloseStatus extends DoorsStatus<DoorCloseState> {

        /**
         * Fixes S to DoorCloseState, so the setters take OPEN, CLOSED, NOT_AVAILABLE or null.
         */
        public DoorsCloseStatus(BaseItem<?> item) {
            super(item);
        }
    }

    /**
     * Lock state of each door and lid.
     */
    public static class DoorsLockStatus extends DoorsStatus<DoorLockState> {

        /**
         * Fixes S to DoorLockState; a separate class keeps closed and locked states in different
         * fields of the response.
         */
        public DoorsLockStatus(BaseItem<?> item) {
            super(item);
        }
    }

    /**
     * Open or closed state of each window and the roof.
     */
    public static class WindowsCloseStatus extends Sampled {

        /**
         * Six fields, all WindowCloseState including roofOpen, so the roof reports OPEN or CLOSED
         * like a window; each is null until set.
         */
        private WindowCloseState oneWindow;
        private WindowCloseState windowFrontLeft;
        private WindowCloseState windowFrontRight;
        private WindowCloseState windowRearLeft;
        private WindowCloseState windowRearRight;
        private WindowCloseState roofOpen;

        /**
         * Like TirePressure, only the sample's time, unit and error are kept from item.
         */
        public WindowsCloseStatus(BaseItem<?> item) {
            super(item);
        }

        public WindowCloseState getOneWindow() {
            return oneWindow;
        }

        public void setOneWindow(WindowCloseState oneWindow) {
            this.oneWindow = oneWindow;
        }

        public WindowCloseState getWindowFrontLeft() {
            return windowFrontLeft;
        }

        public void setWindowFrontLeft(WindowCloseState windowFrontLeft) {
            this.windowFrontLeft = windowFrontLeft;
        }

        public WindowCloseState getWindowFrontRight() {
            return windowFrontRight;
        }

        public void setWindowFrontRight(WindowCloseState windowFrontRight) {
            this.windowFrontRight = windowFrontRight;
        }

        public WindowCloseState getWindowRearLeft() {
            return windowRearLeft;
        }

        public void setWindowRearLeft(WindowCloseState windowRearLeft) {
            this.windowRearLeft = windowRearLeft;
        }

        public WindowCloseState getWindowRearRight() {
            return windowRearRight;
        }

        public void setWindowRearRight(WindowCloseState windowRearRight) {
            this.windowRearRight = windowRearRight;
        }

        public WindowCloseState getRoofOpen() {
            return roofOpen;
        }

        public void setRoofOpen(WindowCloseState roofOpen) {
            this.roofOpen = roofOpen;
        }

        @Override
        public String toString() {
            // Ends with sampleString, which adds time, unit, error and the closing brace.
            return "WindowsCloseStatus{" +
                    "oneWindow=" + oneWindow +
                    ", windowFrontLeft=" + windowFrontLeft +
                    ", windowFrontRight=" + windowFrontRight +
                    ", windowRearLeft=" + windowRearLeft +
                    ", windowRearRight=" + windowRearRight +
                    ", roofOpen=" + roofOpen +
                    sampleString();
        }
    }

    /**
     * Whether a door is open.
     */
    public enum DoorCloseState {
        /**
         * NOT_AVAILABLE is a stored state, distinct from the null a door field holds before any
         * setter runs.
         */
        OPEN, CLOSED, NOT_AVAILABLE
    }

    /**
     * Whether a door is locked.
     */
    public enum DoorLockState {
        /**
         * Same three-way shape as DoorCloseState, with UNLOCKED and LOCKED in place of OPEN and
         * CLOSED.
         */
        UNLOCKED, LOCKED, NOT_AVAILABLE
    }

    /**
     * Whether a window is open.
     */
    public enum WindowCloseState {
        /**
         * Declared apart from DoorCloseState though the constants match, so a window state can't
         * be assigned to a door field.
         */
        OPEN, CLOSED, NOT_AVAILABLE
    }
}
