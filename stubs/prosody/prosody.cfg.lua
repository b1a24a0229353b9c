-- The XMPP server's settings: Prosody from Debian, run by stubs/services.sh on this machine.
local run = os.getenv("PROSODY_RUN") or "/tmp/lanlaria-prosody"
data_path = run .. "/data"
pidfile = run .. "/prosody.pid"

run_as_root = true
log = { info = run .. "/prosody.log"; error = run .. "/prosody.err" }
admins = { }
modules_enabled = {
    "roster"; "saslauth"; "tls"; "disco"; "carbons"; "ping"; "register"; "smacks";
    "blocklist"; "vcard_legacy"; "private"; "offline"; "time"; "version"; "uptime";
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

Component "pubsub.node0.chat.example" "pubsub"
    ssl = { certificate = run .. "/certs/node0.chat.example.crt"; key = run .. "/certs/node0.chat.example.key" }
    pubsub_max_items = 1000
