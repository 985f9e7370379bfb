/*
 * Supplies the pieces of every server address from one shared instance. getAppUrl gives the base
 * URL, and the module and service methods give fixed path words. Some service words repeat across
 * modules, for example serviceMyPlace and serviceOffers both give "list" and moduleRemoveRedeem
 * and serviceRedeem both give "redeem". A service word therefore only identifies a call together
 * with its module.
 */
package com.calvevik.prilo.util;

/**
 * Names the server's base URL and the module / service paths that the web services post to
 * (base URL / module / service). The base URL comes from the "prilo.app.url" system property.
 */
public class PriloApp {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static final PriloApp instance = new PriloApp();

    public static PriloApp getInstance() {
        return instance;
    }

    /**
     * The property is read on every call and not cached, so a value set before a request is built
     * takes effect; AppDriver sets it before starting the app. With the property unset, requests
     * go to port 8080 on the loopback address.
     */
    public String getAppUrl() {
        return System.getProperty("prilo.app.url", "http://127.0.0.1:8080");
    }

    public String moduleUser() { return "user"; }
    public String moduleConsumer() { return "consumer"; }
    public String moduleBusiness() { return "business"; }
    public String moduleMyPlace() { return "myplace"; }
    public String moduleOffers() { return "offers"; }
    public String moduleQrCode() { return "qrcode"; }
    /**
     * Together with serviceRemoveRedeem this gives the path words redeem and remove.
     */
    public String moduleRemoveRedeem() { return "redeem"; }

    public String serviceLogin() { return "login"; }
    public String serviceLogout() { return "logout"; }
    public String serviceUser() { return "details"; }
    public String serviceChangePin() { return "change_pin"; }
    public String serviceGenerateOtp() { return "generate_otp"; }
    public String serviceVerifyOtp() { return "verify_otp"; }
    public String serviceRegisterConsumer() { return "register"; }
    public String serviceOtpVerification() { return "otp_verification"; }
    public String serviceResendOtp() { return "resend_otp"; }
    public String serviceSendOtpForRegister() { return "send_otp"; }
    public String serviceUpdateProfile() { return "update_profile"; }
    public String serviceNotification() { return "notification"; }
    public String serviceExplore() { return "explore"; }
    public String serviceLocations() { return "locations"; }
    /**
     * Together with moduleMyPlace this gives myplace and list, while serviceOffers gives the same
     * "list" under offers.
     */
    public String serviceMyPlace() { return "list"; }
    public String serviceCreateMyPlace() { return "create"; }
    public String serviceDeleteMyPlace() { return "delete"; }
    public String serviceOffers() { return "list"; }
    public String serviceFeaturedOffers() { return "featured"; }
    public String serviceFavoriteOffer() { return "favorite"; }
    public String serviceUnFavoriteOffer() { return "unfavorite"; }
    public String serviceRedeem() { return "redeem"; }
    public String serviceRemoveRedeem() { return "remove"; }
    public String serviceReservedOffers() { return "reserved"; }
    public String serviceActivityHistory() { return "activity_history"; }
    public String serviceConsumerQrCode() { return "scan"; }
}
