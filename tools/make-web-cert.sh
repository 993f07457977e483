#!/bin/sh
# Makes, at build time, the certificate of the local web stand-in (stubs/.../stub/web/WebStub.java)
# for the https hosts the app calls: DIR/server.p12 (its key, -Dkone.stub.keystore) and
# DIR/trust.p12 (the trust store the tests name with -Djavax.net.ssl.trustStore).
set -e
dir=$1
mkdir -p "$dir"
[ -f "$dir/trust.p12" ] && exit 0
rm -f "$dir/server.p12" "$dir/web.crt"
keytool -genkeypair -alias web -keyalg RSA -keysize 2048 -validity 3650 -dname CN=kone.example \
  -ext SAN=dns:activate.example,dns:api.example,dns:api.host.example,dns:api.karaoke.example,dns:app-server.example,dns:app.example,dns:audio.example,dns:avatar.example,dns:avatars.example,dns:cloud-api.example,dns:code-server.example,dns:dianping-api.example,dns:douban-api.example,dns:feedback.example,dns:images.example,dns:images.movie-covers.example,dns:img1.example,dns:img2.example,dns:kone.api.example,dns:kone.example,dns:media-app.example,dns:media-host.example,dns:media-server.example,dns:media.example,dns:movie-images.example,dns:movie-json.example,dns:mv-server.example,dns:pay.example,dns:portal.example,dns:push-server.example,dns:push-service.example,dns:push.example,dns:push.karaoke.example,dns:push.order-service.example,dns:records.example,dns:service.example,dns:singer-images.example,dns:singer.example,dns:songs-api.example,dns:songs.example,dns:space-api.example,dns:static.example,dns:update.example,dns:userweb.example,dns:wechat-push.example,dns:www.share-site.example,dns:wx-server.example \
  -storetype PKCS12 -keystore "$dir/server.p12" -storepass changeit -keypass changeit
keytool -exportcert -alias web -keystore "$dir/server.p12" -storepass changeit -file "$dir/web.crt"
keytool -importcert -noprompt -alias web -file "$dir/web.crt" -storetype PKCS12 \
  -keystore "$dir/trust.p12" -storepass changeit
