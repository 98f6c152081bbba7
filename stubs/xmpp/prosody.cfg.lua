-- Stand-in XMPP server (Prosody from Debian's packages) for the app's domain xmpp.example.
-- stubs/start fills in @RUN@ (the run folder) and starts it on 127.0.0.1:5222:
-- plaintext c2s, PLAIN allowed, rosters and private XML storage on, no offline storage.
pidfile = "@RUN@/prosody.pid"
data_path = "@RUN@/prosody-data"
certificates = "@RUN@"
log = { info = "@RUN@/prosody.log" }
run_as_root = true
daemonize = false
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
authentication = "internal_plain"
allow_unencrypted_plain_auth = true
c2s_require_encryption = false
modules_enabled = { "roster", "saslauth", "disco", "private", "ping" }
modules_disabled = { "offline", "s2s", "s2s_auth_certs", "tls" }

VirtualHost "xmpp.example"
