"""Stand-in for the complaint portal that the app calls (the real one can't be had here).

Serves the /social_app/ endpoints over HTTPS from portal.json beside it and the images in images/;
new complaints are kept in memory. Usage: portal.py CERT KEY [PORT]
"""
import datetime, json, os, ssl, sys, threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, "portal.json")) as f:
    DATA = json.load(f)
LOCK = threading.Lock()


def complaints(mobile=None):
    return [c for c in DATA["complaints"] if mobile is None or c["mobile_no"] == mobile]


def add_complaint(query):
    with LOCK:
        complaint = {"id": str(max([int(c["id"]) for c in DATA["complaints"]] + [0]) + 1),
                     "mobile_no": query.get("mobile_no", ""),
                     "complaint_message": query.get("complaint_message", ""),
                     "address": query.get("address", ""),
                     "latitude": query.get("latitude", ""),
                     "longitude": query.get("longitude", ""),
                     "date": datetime.date.today().isoformat(),
                     "status": "pending",
                     "images": ""}
        DATA["complaints"].append(complaint)
    return complaint


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        name = url.path.rsplit("/", 1)[-1]
        if url.path.startswith("/social_app/images/") and os.path.isfile(os.path.join(HERE, "images", name)):
            with open(os.path.join(HERE, "images", name), "rb") as f:
                return self.send(200, f.read(), "image/png")
        if name == "aboutAPI.php":
            return self.send(200, DATA["about"].encode(), "text/plain; charset=utf-8")
        if name == "get_global_complaint.php":
            body = complaints()
        elif name == "get_complaint.php":
            body = complaints(query.get("mobile_no", ""))
        elif name == "get_feedback.php":
            body = DATA["feedback"].get(query.get("id", ""), {"description": None, "images": None})
        elif name == "add_complaint.php":
            body = add_complaint(query)
        else:
            return self.send(404, b"not found", "text/plain")
        self.send(200, json.dumps(body).encode(), "application/json")

    def log_message(self, *args):
        pass

    def send(self, code, body, kind):
        self.send_response(code)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[3]) if len(sys.argv) > 3 else 443), Handler)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(sys.argv[1], sys.argv[2])
    server.socket = context.wrap_socket(server.socket, server_side=True)
    server.serve_forever()
