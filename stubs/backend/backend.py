#!/usr/bin/env python3
"""Stand-in for the app's REST backend, the Cognito identity service and the SNS push
service, for tests and local runs. Standard library only; all state is in memory.

Run: python3 stubs/backend/backend.py [port]   (default 18765, listens on 127.0.0.1)
The app's JVM uses it as its HTTP proxy, so requests arrive with absolute URIs:
  - cognito-identity.<region>.amazonaws.com  -> Cognito Identity (AWS JSON 1.1)
  - sns.<region>.amazonaws.com               -> SNS (AWS Query, XML replies)
  - any other host                           -> the app API, media and uploads
Data: data.json beside this file; images: media/ beside this file.
"""
import json, mimetypes, os, secrets, sys, threading, time, uuid
from http.cookies import SimpleCookie
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit
from xml.sax.saxutils import escape

HERE = os.path.dirname(os.path.abspath(__file__))
MEDIA = os.path.join(HERE, "media")
APP_URL = "http://rest.app-backend.example:1204/"
SNS_NS = "http://sns.amazonaws.com/doc/2010-03-31/"

with open(os.path.join(HERE, "data.json"), encoding="utf-8") as f:
    DATA = json.load(f)
USERS = {u["username"]: dict(u) for u in DATA["users"]}
REWARDS = {r["_id"]: r for r in DATA["rewards"]}
SESSIONS = {}      # sid -> username
PLAYS = []         # {"username", "reward_id", "extraValues"}
RESETS = []        # {"username", "time"}
UPLOADS = {}       # name -> bytes
IDENTITIES = set() # Cognito identity ids
ENDPOINTS = {}     # (app arn, token) -> endpoint arn
SUBSCRIPTIONS = {} # (topic arn, protocol, endpoint) -> subscription arn
LOCK = threading.Lock()


def user_json(u):
    return {"name": u["name"], "username": u["username"], "number": u["number"]}


def played(username, reward_id):
    return any(p["username"] == username and p["reward_id"] == reward_id for p in PLAYS)


def multipart_file(ctype, body):
    """Return (filename, bytes) of the first file part of a multipart/form-data body."""
    boundary = None
    for item in ctype.split(";"):
        k, _, v = item.strip().partition("=")
        if k.lower() == "boundary":
            boundary = v.strip('"')
    if not boundary:
        return None
    found = None
    for part in body.split(b"--" + boundary.encode()):
        head, sep, content = part.partition(b"\r\n\r\n")
        if not sep:
            continue
        if content.endswith(b"\r\n"):
            content = content[:-2]
        head = head.decode("utf-8", "replace")
        name = head.partition('filename="')[2].partition('"')[0]
        if 'filename="' in head:
            return name, content
        found = found or (name, content)
    return found


class Handler(BaseHTTPRequestHandler):
    def do_ANY(self):
        parts = urlsplit(self.path)
        host = (parts.hostname or self.headers.get("Host", "").split(":")[0]).lower()
        path = parts.path or "/"
        n = int(self.headers.get("Content-Length") or 0)
        self.body = self.rfile.read(n) if n > 0 else b""
        self.cookie = None
        if host.startswith("cognito-identity.") and host.endswith(".amazonaws.com"):
            self.cognito(host.split(".")[1])
        elif host.startswith("sns.") and host.endswith(".amazonaws.com"):
            self.sns(host.split(".")[1])
        else:
            self.app(path.lstrip("/"))

    do_GET = do_POST = do_PUT = do_DELETE = do_ANY

    def reply(self, status, body, ctype="text/plain; charset=utf-8", headers=()):
        if not isinstance(body, bytes):
            if not isinstance(body, str):
                body, ctype = json.dumps(body), "application/json; charset=utf-8"
            body = body.encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        if self.cookie:
            self.send_header("Set-Cookie", "sid=%s; Path=/" % self.cookie)
        for k, v in headers:
            self.send_header(k, v)
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, fmt, *args):
        pass

    # ---- app API ----
    def session_user(self):
        c = SimpleCookie()
        try:
            c.load(self.headers.get("Cookie", ""))
        except Exception:
            return None
        sid = c["sid"].value if "sid" in c else None
        return USERS.get(SESSIONS.get(sid))

    def login(self, u):
        if not u:
            return self.reply(401, "Unauthorized")
        self.cookie = secrets.token_hex(16)
        SESSIONS[self.cookie] = u["username"]
        self.reply(200, user_json(u))

    def app(self, path):
        if path.startswith("media/"):
            return self.serve_file(os.path.join(MEDIA, os.path.basename(path[6:])))
        if path.startswith("uploads/"):
            data = UPLOADS.get(path[8:])
            if data is None:
                return self.reply(404, "not found")
            return self.reply(200, data, mimetypes.guess_type(path)[0] or "application/octet-stream")
        if path == "user/upload":
            return self.upload()
        try:
            req = json.loads(self.body or b"{}")
        except ValueError:
            req = {}
        if not isinstance(req, dict):
            req = {}
        method = str(req.get("_method") or self.command).upper()
        with LOCK:
            self.api(path, method, req)

    def api(self, path, method, req):
        user = req.get("user") if isinstance(req.get("user"), dict) else {}
        if path == "user/mobilelogin":
            u = USERS.get(req.get("username"))
            self.login(u if u and u["password"] == req.get("password") else None)
        elif path == "user/facebooklogin":
            self.login(USERS.get(DATA["facebook"].get(str(req.get("access_token")))))
        elif path == "user/signup":
            fields = [str(user.get(k) or "") for k in ("name", "username", "password", "number")]
            if not all(fields):
                self.reply(400, "missing fields")
            elif fields[1] in USERS:
                self.reply(409, "username taken")
            else:
                USERS[fields[1]] = dict(zip(("name", "username", "password", "number"), fields))
                self.reply(200, "success")
        elif path == "user/forgot":
            if user.get("email") not in USERS:
                return self.reply(404, "user not found")
            RESETS.append({"username": user["email"], "time": time.time()})
            self.reply(200, "reset sent")
        elif path == "user/edit":
            u = self.session_user()
            if not u:
                return self.reply(401, "Unauthorized")
            for k in ("name", "number"):
                if k in user:
                    u[k] = str(user[k])
            self.reply(200, user_json(u))
        elif path in ("news", "notification", "schedule", "ads", "vhome"):
            self.reply(200, DATA[path])
        elif path == "vhomedetail":
            d = req.get("vhomedetail") if isinstance(req.get("vhomedetail"), dict) else {}
            self.reply(200, [e for e in DATA["vhomedetail"] if e["vhome_id"] == d.get("vhome_id")])
        elif path == "rewardaction":
            u = self.session_user()
            if not u:
                return self.reply(401, "Unauthorized")
            if method == "GET":
                return self.reply(200, [dict(r, can=not played(u["username"], r["_id"]))
                                        for r in DATA["rewards"]])
            r = req.get("reward") if isinstance(req.get("reward"), dict) else {}
            if r.get("reward_id") not in REWARDS:
                self.reply(404, "reward not found")
            elif played(u["username"], r["reward_id"]):
                self.reply(409, "Already played")
            else:
                PLAYS.append({"username": u["username"], "reward_id": r["reward_id"],
                              "extraValues": r.get("extraValues") or []})
                self.reply(200, "success")
        else:
            self.reply(404, "not found")

    def serve_file(self, fn):
        if not os.path.isfile(fn):
            return self.reply(404, "not found")
        with open(fn, "rb") as f:
            self.reply(200, f.read(), mimetypes.guess_type(fn)[0] or "application/octet-stream")

    def upload(self):
        got = multipart_file(self.headers.get("Content-Type", ""), self.body)
        if not got:
            return self.reply(400, "no file")
        ext = os.path.splitext(os.path.basename(got[0]))[1][:8] or ".jpg"
        name = uuid.uuid4().hex + ext
        with LOCK:
            UPLOADS[name] = got[1]
        self.reply(200, [APP_URL + "uploads/" + name])

    # ---- Cognito Identity (AWS JSON 1.1) ----
    def cognito(self, region):
        op = self.headers.get("X-Amz-Target", "").rpartition(".")[2]
        try:
            req = json.loads(self.body or b"{}")
        except ValueError:
            req = {}

        def send(status, obj, headers=()):
            self.reply(status, json.dumps(obj), "application/x-amz-json-1.1", headers)

        def error(kind, msg):
            send(400, {"__type": kind, "message": msg}, [("x-amzn-ErrorType", kind)])

        with LOCK:
            if op == "GetId" and req.get("IdentityPoolId"):
                iid = "%s:%s" % (region, uuid.uuid4())
                IDENTITIES.add(iid)
                send(200, {"IdentityId": iid})
            elif op == "GetCredentialsForIdentity":
                iid = req.get("IdentityId")
                if iid not in IDENTITIES:
                    return error("ResourceNotFoundException", "Identity not found")
                send(200, {"IdentityId": iid, "Credentials": {
                    "AccessKeyId": "ASIA" + secrets.token_hex(8).upper(),
                    "SecretKey": secrets.token_urlsafe(30),
                    "SessionToken": secrets.token_urlsafe(48),
                    "Expiration": int(time.time()) + 3600}})
            else:
                error("InvalidParameterException", "unsupported")

    # ---- SNS (AWS Query protocol) ----
    def sns(self, region):
        q = {k: v[0] for k, v in parse_qs(self.body.decode("utf-8", "replace")).items()}
        action = q.get("Action", "")
        rid = str(uuid.uuid4())

        def send(result):
            self.reply(200, '<?xml version="1.0"?>\n<%sResponse xmlns="%s">%s<ResponseMetadata>'
                       '<RequestId>%s</RequestId></ResponseMetadata></%sResponse>'
                       % (action, SNS_NS, result, rid, action), "text/xml")

        def error(code, msg):
            self.reply(404 if code == "NotFound" else 400,
                       '<?xml version="1.0"?>\n<ErrorResponse xmlns="%s"><Error><Type>Sender</Type>'
                       '<Code>%s</Code><Message>%s</Message></Error><RequestId>%s</RequestId>'
                       '</ErrorResponse>' % (SNS_NS, code, escape(msg), rid), "text/xml")

        def arn_parts(arn):  # arn:aws:sns:region:account:resource
            p = (arn or "").split(":")
            return p if len(p) >= 6 and p[:3] == ["arn", "aws", "sns"] and p[4] else None

        with LOCK:
            if action == "CreatePlatformEndpoint":
                app, token = q.get("PlatformApplicationArn"), q.get("Token")
                p = arn_parts(app)
                if not p or not token or not p[5].startswith("app/"):
                    return error("InvalidParameter", "Invalid parameter: PlatformApplicationArn or Token")
                key = (app, token)
                if key not in ENDPOINTS:
                    ENDPOINTS[key] = "arn:aws:sns:%s:%s:endpoint/GCM/%s/%s" % (
                        region, p[4], p[5].rsplit("/", 1)[-1], uuid.uuid4())
                send("<CreatePlatformEndpointResult><EndpointArn>%s</EndpointArn>"
                     "</CreatePlatformEndpointResult>" % escape(ENDPOINTS[key]))
            elif action == "Subscribe":
                topic, proto, ep = q.get("TopicArn"), q.get("Protocol"), q.get("Endpoint")
                if not arn_parts(topic) or not proto or not ep:
                    return error("InvalidParameter", "Invalid parameter: TopicArn, Protocol or Endpoint")
                if proto == "application" and ep not in ENDPOINTS.values():
                    return error("NotFound", "Endpoint does not exist")
                key = (topic, proto, ep)
                SUBSCRIPTIONS.setdefault(key, "%s:%s" % (topic, uuid.uuid4()))
                send("<SubscribeResult><SubscriptionArn>%s</SubscriptionArn></SubscribeResult>"
                     % escape(SUBSCRIPTIONS[key]))
            elif action == "ListSubscriptionsByTopic":
                topic = q.get("TopicArn")
                p = arn_parts(topic)
                if not p:
                    return error("InvalidParameter", "Invalid parameter: TopicArn")
                members = "".join(
                    "<member><TopicArn>%s</TopicArn><Protocol>%s</Protocol><SubscriptionArn>%s"
                    "</SubscriptionArn><Owner>%s</Owner><Endpoint>%s</Endpoint></member>"
                    % (escape(t), escape(pr), escape(s), p[4], escape(e))
                    for (t, pr, e), s in SUBSCRIPTIONS.items() if t == topic)
                send("<ListSubscriptionsByTopicResult><Subscriptions>%s</Subscriptions>"
                     "</ListSubscriptionsByTopicResult>" % members)
            else:
                error("InvalidParameter", "unsupported action: " + action)


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 18765
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    sys.stderr.write("backend stand-in on 127.0.0.1:%d\n" % port)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
