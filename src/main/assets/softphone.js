// Injected into web pages by QRCodeUtils.injectSoftphoneScript. The app calls softphone.onQrCode(text)
// with each scanned QR code; the page hears of it as a "qrcode" event on window, the text in event.detail.
var softphone = {
    onQrCode: function (text) {
        window.dispatchEvent(new CustomEvent('qrcode', {detail: text}));
    }
};
