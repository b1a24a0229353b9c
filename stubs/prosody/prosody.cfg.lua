-- The XMPP server's settings: Prosody from Debian, run by stubs/services.sh on this machine.
local run = os.getenv("PROSODY_RUN") or "/tmp/lanlaria-prosody"
data_path = run .. "/data"
pidfile = run .. "/prosody.pid"

run_as_root = true
log = { info = run .. "/prosody.log"; error = run .. "/prosody.err" }
-- The replacement server's service account (stubs/server/server/Xmpp.java): owner of every pubsub node
admins = { "eventserver@node0.chat.example" }
-- This folder, for mod_pubsub_affiliations and mod_muc_allowinvites
plugin_paths = { CFG_CONFIGDIR }
-- Stream management (smacks): the app asks the server to acknowledge each message and publish it sends, and marks
-- it Sent on the ack; offline storage keeps a message, an invitation or a ping for a user who is offline.
modules_enabled = {
    "roster"; "saslauth"; "tls"; "disco"; "carbons"; "ping"; "register";
    "blocklist"; "vcard_legacy"; "private"; "offline"; "smacks"; "time"; "version"; "uptime";
}
modules_disabled = { "s2s" }
authentication = "internal_plain"
allow_registration = false
c2s_require_encryption = true
c2s_ports = { 5222 }
http_ports = { }
https_ports = { }
certificates = run .. "/certs"

VirtualHost "node0.chat.example"
    ssl = { certificate = run .. "/certs/node0.chat.example.crt"; key = run .. "/certs/node0.chat.example.key" }

Component "conference.node0.chat.example" "muc"
    ssl = { certificate = run .. "/certs/node0.chat.example.crt"; key = run .. "/certs/node0.chat.example.key" }
    modules_enabled = { "muc_allowinvites" }

Component "pubsub.node0.chat.example" "pubsub"
    ssl = { certificate = run .. "/certs/node0.chat.example.crt"; key = run .. "/certs/node0.chat.example.key" }
    pubsub_max_items = 1000
    modules_enabled = { "pubsub_affiliations" }
