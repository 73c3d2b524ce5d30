/*
 * Calls operations of a .NET-style SOAP 1.1 service with ksoap2 over HTTP. Each public method
 * names an operation and its action and passes its parameters as name/value pairs to call, which
 * builds and sends the envelope. response and text then pick out the result as an object or as
 * text. Any exception while sending or parsing is logged and turned into null, or "" for the text
 * methods, so callers see a missing answer rather than an exception.
 */
package cma.seminal;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import android.util.Log;

/** The client of the kiosk web service (SOAP 1.1). */
public class KIOSK {
    /** The service's address: this machine, where the web service's stand-in listens. */
    public static String URL = "http://localhost:18089/KioskService.asmx";
    /**
     * Each action below is this namespace followed by the operation's name, and the request
     * element is put in this namespace too.
     */
    public static final String NAMESPACE = "http://tempuri.org/";

    public final String METHOD_GetAllDistricts = "GetAllDistricts";
    public final String SOAP_ACTION_GetAllDistricts = NAMESPACE + METHOD_GetAllDistricts;
    public final String METHOD_GetAllCitiesByDistrictId = "GetAllCitiesByDistrictId";
    public final String SOAP_ACTION_GetAllCitiesByDistrictId = NAMESPACE + METHOD_GetAllCitiesByDistrictId;
    public final String METHOD_LoadCities = "LoadCities";
    public final String SOAP_ACTION_LoadCities = NAMESPACE + METHOD_LoadCities;
    public final String METHOD_CheckRegister = "CheckRegister";
    public final String SOAP_ACTION_CheckRegister = NAMESPACE + METHOD_CheckRegister;
    public final String METHOD_InsertRegistrationDetailsFromMobile = "InsertRegistrationDetailsFromMobile";
    public final String SOAP_ACTION_InsertRegistrationDetailsFromMobile = NAMESPACE + METHOD_InsertRegistrationDetailsFromMobile;
    public final String METHOD_GetUserDetailsByMobileNo = "GetUserDetailsByMobileNo";
    public final String SOAP_ACTION_GetUserDetailsByMobileNo = NAMESPACE + METHOD_GetUserDetailsByMobileNo;
    public final String METHOD_GetCityURLByModuleName = "GetCityURLByModuleName";
    public final String SOAP_ACTION_GetCityURLByModuleName = NAMESPACE + METHOD_GetCityURLByModuleName;
    public final String METHOD_GetVersion = "GetVersion";
    public final String SOAP_ACTION_GetVersion = NAMESPACE + METHOD_GetVersion;
    public final String METHOD_ForgotPasswordByMobileNoAndReceiveType = "ForgotPasswordByMobileNoAndReceiveType";
    public final String SOAP_ACTION_ForgotPasswordByMobileNoAndReceiveType = NAMESPACE + METHOD_ForgotPasswordByMobileNoAndReceiveType;
    public final String METHOD_ForgotPassword = "ForgotPassword";
    public final String SOAP_ACTION_ForgotPassword = NAMESPACE + METHOD_ForgotPassword;
    public final String METHOD_SendMail = "SendMail";
    public final String SOAP_ACTION_SendMail = NAMESPACE + METHOD_SendMail;
    public final String METHOD_GetPassword = "GetPassword";
    public final String SOAP_ACTION_GetPassword = NAMESPACE + METHOD_GetPassword;

    /** Sends the request; the answer's body, or null when no answer came. */
    private SoapSerializationEnvelope call(String method, String action, String[][] params) {
        SoapObject request = new SoapObject(NAMESPACE, method);
        for (String[] param : params) {
            // Each pair is {name, value}, and properties go in array order; a pair shorter than
            // two entries throws ArrayIndexOutOfBoundsException.
            request.addProperty(param[0], param[1]);
        }
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // dotNet = true makes ksoap2 encode the request the way .NET (.asmx) services read it.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        try {
            // A new transport per call, to whatever URL holds at that moment, since URL is a
            // mutable static.
            new HttpTransportSE(URL).call(action, envelope);
            return envelope;
        } catch (Exception e) {
            Log.d("KIOSK", method + ": " + e);
            return null;
        }
    }

    /** The method's result, or null when no answer came. */
    private Object response(String method, String action, String[][] params) {
        SoapSerializationEnvelope envelope = call(method, action, params);
        // ksoap2 gives a structured result as a SoapObject and a simple one as a SoapPrimitive.
        return envelope == null ? null : envelope.getResponse();
    }

    /** The method's result object, or null when no answer (or no object) came. */
    public SoapObject ExecuteWebService(String method, String action, String[][] params) {
        Object response = response(method, action, params);
        // A simple text or number result also gives null here, the same as no answer; the text
        // methods are for those.
        return response instanceof SoapObject ? (SoapObject) response : null;
    }

    /** The whole response, whose property "<method>Result" holds the result, or null when no answer came. */
    public SoapObject ExecuteWebService1(String method, String action, String[][] params) {
        SoapSerializationEnvelope envelope = call(method, action, params);
        // Unlike ExecuteWebService, this cast is unchecked: a bodyIn that is not a SoapObject
        // throws ClassCastException.
        return envelope == null ? null : (SoapObject) envelope.bodyIn;
    }

    public SoapObject ExecuteWebService2(String method, String action) {
        // An empty array sends the request with no properties.
        return ExecuteWebService1(method, action, new String[0][]);
    }

    /** The method's result as text, "" when no answer came. */
    private String text(String method, String action, String[][] params) {
        Object response = response(method, action, params);
        // Any result becomes its toString; for example, a SoapPrimitive holding 1.1 gives "1.1".
        return response == null ? "" : response.toString();
    }

    /** "0": neither is registered; "1": the mobile no; "2": the email id; "3": both. */
    public String CheckRegister(String mobileNo, String emailId) {
        // A failed call also gives "", which matches none of the four codes.
        return text(METHOD_CheckRegister, SOAP_ACTION_CheckRegister,
                new String[][] { { "MobileNo", mobileNo }, { "EmailID", emailId } });
    }

    public String GetPassword(String mobileNo, String emailId) {
        return text(METHOD_GetPassword, SOAP_ACTION_GetPassword,
                new String[][] { { "MobileNo", mobileNo }, { "EmailID", emailId } });
    }

    public String GetCityURLByModuleName(String cityId, String moduleName) {
        return text(METHOD_GetCityURLByModuleName, SOAP_ACTION_GetCityURLByModuleName,
                new String[][] { { "CityId", cityId }, { "ModuleName", moduleName } });
    }

    /** The latest version of the app. */
    public String GetVersion(String currentVersion) {
        // A failed call gives "" rather than a version.
        return text(METHOD_GetVersion, SOAP_ACTION_GetVersion,
                new String[][] { { "CurrentVersion", currentVersion } });
    }
}
