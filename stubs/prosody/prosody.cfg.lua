-- The XMPP server's settings: Prosody from Debian, run by stubs/services.sh on this machine.
local run = os.getenv("PROSODY_RUN") or "/tmp/lanlaria-prosody"
data_path = run .. "/data"
pidfile = run .. "/prosody.pid"

run_as_root = true
log = { info = run .. "/prosody.log"; error = run .. "/prosody.err" }
admins = { }
-- No stream management acks and no offline storage: the app marks a one-to-one message failed when neither
-- an ack nor a delivery receipt comes within 10 s, so a message to a peer that stays offline fails and is
-- sent again on retry.
modules_enabled = {
    "roster"; "saslauth"; "tls"; "disco"; "carbons"; "ping"; "register";
    "blocklist"; "vcard_legacy"; "private"; "time"; "version"; "uptime";
}
modules_disabled = { "s2s"; "offline" }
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
